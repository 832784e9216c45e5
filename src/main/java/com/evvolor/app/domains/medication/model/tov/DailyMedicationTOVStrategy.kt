/*
 * Chooses the tip and call-to-action cards for a medication taken daily, using only the user's
 * goal state and the day's measurements. getTovTip picks among three tips with a randomized key,
 * and getTovCTA offers the no-log card only when no reported measurement remains. getMedicationCTA
 * returns a visibility flag with no override key. All card data comes from the private content
 * enum through getTovModel.
 */
package com.evvolor.app.domains.medication.model.tov

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.util.MedicationsUtils.filterReported
import com.evvolor.app.domains.medication.util.MedicationsUtils.isReportedStatus
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.util.AppUtils.randomizeKey
import com.evvolor.app.view.tov.TovModel
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.MedicationMeasurement

object DailyMedicationTOVStrategy : MedicationTOVStrategy {

    /**
     * Copies one enum entry's fields into a TovModel; the key goes through randomizeKey only when
     * randomize is true, and the default false keeps it unchanged, as getTovCTA relies on.
     */
    private fun getTovModel(content: DailyMedTovContent, randomize: Boolean = false): TovModel {
        val key = if (randomize) content.key.randomizeKey() else content.key
        return TovModel(
            mKey = key,
            mRedirectTo = content.redirectTo,
            image = content.image,
            background = content.background,
        )
    }

    /**
     * Each entry bundles a text key, an optional redirect, and two drawable resources; only the
     * not-reported tip and the call to action redirect, both to the MedLog domain key.
     */
    private enum class DailyMedTovContent(
        val key: String,
        val redirectTo: String?,
        val image: Int,
        val background: Int,
    ) {
        // TIPS
        TipsOnNotReportedMed(
            key = "JITAI_Med_not_met_tip",
            redirectTo = SelectedDomain.MedLog.key,
            image = R.drawable.ic_weight_tov,
            background = R.drawable.tov_pb_vector_blue,
        ),
        TipsOnDidReportMed(
            key = "JITAI_Med_goal_met_tip",
            redirectTo = null,
            image = R.drawable.ic_weight_tov,
            background = R.drawable.tov_pb_vector_blue,
        ),
        TipsGeneralMed(
            key = "JITAI_Med_general_tip",
            redirectTo = null,
            image = R.drawable.ic_weight_tov,
            background = R.drawable.tov_pb_vector_blue,
        ),

        // CALL TO ACTION
        CTAMedNoLog(
            key = "TovMed_med_not_report",
            redirectTo = SelectedDomain.MedLog.key,
            image = R.drawable.ic_weight_tov,
            background = R.drawable.tov_pb_vector_blue,
        ),
    }

    override fun getTovTip(
        medicationGoal: MedicationUserGoals?,
        achievedGoal: MedicationAchievedGoals?,
        measurements: List<MedicationMeasurement>,
    ): TovModel {
        return when {
            // A null goal and an inactive goal both reach the general tip, because the safe call
            // yields null, which is not equal to true.
            medicationGoal?.active == true -> {
                when {
                    // A null achievedGoal likewise counts as not achieved and gives the
                    // not-reported tip.
                    achievedGoal?.achieved == true -> getTovModel(
                        DailyMedTovContent.TipsOnDidReportMed, true,
                    )
                    else -> getTovModel(DailyMedTovContent.TipsOnNotReportedMed, true)
                }
            }

            else -> {
                getTovModel(DailyMedTovContent.TipsGeneralMed, true)
            }
        }
    }

    override fun getTovCTA(measurements: List<MedicationMeasurement>): TovModel? {
        // An empty measurement list also makes noLog true, so a day with no data shows the call to
        // action.
        val noLog = measurements.filterReported().isEmpty()
        return when {
            noLog -> getTovModel(DailyMedTovContent.CTAMedNoLog)
            else -> null
        }
    }

    /**
     * The flag is true only when isMedicationOpen returns true and the list is null or has no
     * entry whose status passes isReportedStatus, so two measurements with one reported give
     * false. The second element is always null.
     */
    override fun getMedicationCTA(list: List<MedicationMeasurement>?): Pair<Boolean, String?> {
        return Pair(
            MedicationFeatures.isMedicationOpen() && (list == null || list.none<MedicationMeasurement> { it.status.isReportedStatus() }),
            null,
        )
    }
}
