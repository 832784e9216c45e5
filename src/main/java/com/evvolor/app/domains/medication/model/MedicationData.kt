/*
 * Describes each supported medication as an enum constant holding its id, schedule type, form,
 * image and dosage limits, and derives dictionary keys and display text from these. The companion
 * maps an id to a constant through getByValue. By default that id is the active medication id from
 * MedicationFeatures. Most lookups go through getByValue, so an unknown id yields the constant
 * with id 2.
 */
package com.evvolor.app.domains.medication.model

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.medication.models.ScheduleType
import com.evvolor.medication.models.schedule.ScheduleStrategy

enum class MedicationData(
    val id: Int,
    val scheduleType: ScheduleType,
    type: MedicationFormType,
    private val imageId: Int,
    private val halfwayDosage: Float,
    private val maxDosage: Float,
) {
    Saxenda(
        id = 2,
        scheduleType = ScheduleType.Daily,
        type = MedicationFormType.Injection,
        imageId = R.drawable.ic_info_saxenda,
        halfwayDosage = 1.8f,
        maxDosage = 3f
    ),
    Wegovy(
        id = 16,
        scheduleType = ScheduleType.Weekly,
        type = MedicationFormType.Injection,
        imageId = R.drawable.ic_info_wegovy,
        halfwayDosage = 1.7f,
        maxDosage = 2.4f
    )
    ;

    val frequencyText = scheduleType.getText()

    /**
     * Zero when the form has no icon. Both constants use the injection form, which has one.
     */
    val formIcon = type.icon ?: 0

    val form = type.id     // Injection

    val headerKey = "${this.name}_header"     // Saxenda_header, Wegovy_header

    val dosageTitleKey = "${this.name}_dosage_title"  // Saxenda_dosage_title, Wegovy_dosage_title

    val dosageTextKey = "${this.name}_dosage_text"  // Saxenda_dosage_text, Wegovy_dosage_text

    /**
     * Looked up once when the enum constants are created, so it keeps the text the dictionary held
     * at that moment.
     */
    val medicationName: String = Dictionary.get(headerKey)

    val prescriptionKey = scheduleType.prescriptionKey

    companion object {

        /**
         * Falls back to the constant with id 2 for any id not listed, for example 5.
         */
        fun getByValue(id: Int = MedicationFeatures.activeMedicationId): MedicationData {
            return MedicationData.values().firstOrNull {
                it.id == id
            } ?: Saxenda
        }

        fun getMedicationImageId(id: Int): Int = getByValue(id).imageId

        fun getMedicationScheduleType(id: Int = MedicationFeatures.activeMedicationId): ScheduleType {
            return getByValue(id).scheduleType
        }

        fun getMedicationHeaderKey(
            id: Int = MedicationFeatures.activeMedicationId
        ): String {
            return getByValue(id).headerKey
        }

        fun getUpdateIntakeSubHeaderKey(): String {
            // The when covers every constant without an else, so adding a constant will not
            // compile until it gets its own key here.
            return when (getByValue()) {
                Saxenda -> "Update_intake_time_subheader"
                Wegovy -> "Update_intake_time_wegovy_subheader"
            }
        }

        fun getScheduleTypeStrategy(id: Int): ScheduleStrategy {
            return getMedicationScheduleType(id).strategy
        }

        fun getMaxDosage(): Float {
            return getByValue().maxDosage
        }

        fun getHalfwayDosage(): Float {
            return getByValue().halfwayDosage
        }

        fun getAboutTextKey(): String {
            // Compares the raw active id instead of calling getByValue. An unknown id takes the
            // else branch, which matches the id-2 fallback.
            return when (MedicationFeatures.activeMedicationId) {
                Wegovy.id -> "About_Wegovy"
                else -> "Navigation_about"
            }
        }

        fun getDefaultDosages(): List<String> {
            return when (MedicationFeatures.activeMedicationId) {
                // Each list ends with that medication's maxDosage (2.4 or 3) and contains its
                // halfwayDosage (1.7 or 1.8).
                Wegovy.id -> listOf("0.25", "0.5", "1", "1.7", "2.4")
                else -> listOf("0.6", "1.2", "1.8", "2.4", "3")
            }
        }

    }
}
