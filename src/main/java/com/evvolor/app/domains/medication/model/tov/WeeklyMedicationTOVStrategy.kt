/*
 * Chooses medication tip and call-to-action cards for a weekly schedule. getTovTip, getTovCTA and
 * getMedicationCTA each read the active medication's last schedule from the database on every
 * call. Each takes its first weekday as the scheduled date and finds the measurement whose
 * reportedFor equals that date's server string. That measurement's oneTimeScheduleDateUpdate, when
 * present, replaces the scheduled date. Whether that day is today, still ahead, or past, together
 * with the report's status, then selects the content. getQueryDatesRange widens one date to its
 * whole week.
 */
package com.evvolor.app.domains.medication.model.tov

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.util.MedicationsUtils.isReportedStatus
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.util.AppUtils.randomizeKey
import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.DateUtils.getEndOfWeekDate
import com.evvolor.app.util.DateUtils.getStartOfWeekDate
import com.evvolor.app.view.tov.TovModel
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.MedicationMeasurement
import org.apache.commons.lang3.time.DateUtils.isSameDay
import java.util.Date

object WeeklyMedicationTOVStrategy : MedicationTOVStrategy {

    /**
     * Unlike the daily version, randomize has no default, so every caller states whether the key
     * is randomized.
     */
    private fun getTovModel(content: WeeklyMedTovContent, randomize: Boolean): TovModel {
        val key = if (randomize) content.key.randomizeKey() else content.key
        return TovModel(
            mKey = key,
            mRedirectTo = content.redirectTo,
            image = content.image,
            background = content.background,
        )
    }

    /**
     * Returns null when no schedule exists or its first weekday is null; weekDays must not be
     * empty when present, since first() throws on an empty list.
     */
    private fun getScheduledWeekdayDate(): Date? {
        val db = MedicationsDatabase.getInstance()
        val medicationSchedule = db.medications().getLastMedicationSchedule(
            medicationId = MedicationFeatures.activeMedicationId,
        )
        val firstScheduledDay = medicationSchedule?.weekDays?.first()
        return when {
            medicationSchedule != null -> firstScheduledDay?.let {
                // The weekday is resolved against the current date through
                // DateUtils.getWeekdayDate, so the result moves with the clock.
                DateUtils.getWeekdayDate(Date(), it)
            }
            else -> null
        }
    }

    /**
     * A report's one-time date update takes priority over the fallback, so a schedule on Monday
     * with an update to Wednesday yields Wednesday; a null report or a missing update returns the
     * fallback.
     */
    private fun getWeekdayDateFromReport(
        measurement: MedicationMeasurement?,
        fallbackValue: Date?,
    ): Date? {
        return when {
            measurement != null -> {
                val oneTimeScheduleDateUpdate =
                    measurement.oneTimeScheduleDateUpdate?.toDate()
                oneTimeScheduleDateUpdate ?: fallbackValue
            }
            else -> fallbackValue
        }
    }

    /**
     * Status is held as an ordinal Int; a missing measurement is checked as the Undefined ordinal
     * through the same isReportedStatus rule.
     */
    private fun isMedicationReported(measurement: MedicationMeasurement?): Boolean {
        val status = measurement?.status ?: MedicationMeasurement.Status.Undefined.ordinal
        return status.isReportedStatus()
    }

    /**
     * A null selected content gives null, which the CTA callers treat as no card to show.
     */
    private fun getTovModelBasedOnCondition(
        condition: Boolean,
        trueContent: WeeklyMedTovContent?,
        falseContent: WeeklyMedTovContent?,
        randomize: Boolean = false,
    ): TovModel? {
        val content = if (condition) trueContent else falseContent
        return content?.let { getTovModel(content, randomize) }
    }

    /**
     * The end is computed from the week start, not from the input, so any date in a week maps to
     * the same start and end pair in server format.
     */
    override fun getQueryDatesRange(date: String): Pair<String, String> {
        val selectedWeekInit = DateUtils.getStartOfWeekDate(date.toDate())
        val selectedWeekEnd = DateUtils.getEndOfWeekDate(selectedWeekInit)

        return Pair(
            selectedWeekInit.toServerString(),
            selectedWeekEnd.toServerString(),
        )
    }

    /**
     * Extends the daily content with two entries for a week whose scheduled day passed without a
     * report.
     */
    private enum class WeeklyMedTovContent(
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
        TipsOnDidNotReportThisWeekMed(
            key = "JITAI_Med_not_met_this_week_tip",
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
        CTAMedNoLogThisWeek(
            key = "JITAI_Med_CTA_not_met_this_week",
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
        val scheduledDate = getScheduledWeekdayDate()
        val reportedForKey = scheduledDate?.toServerString()

        // The report is the first measurement whose reportedFor equals the scheduled date's server
        // string.
        val report = measurements.find { measurement -> measurement.reportedFor == reportedForKey }
        val oneTimeScheduleDay: Date? = getWeekdayDateFromReport(report, scheduledDate)
        val isReported = isMedicationReported(report)
        val today = Date()

        return when {
            // On the scheduled day the achieved goal decides between met and not-met tips. Before
            // it the general tip shows. After it a reported dose keeps the general tip and an
            // unreported one gives the this-week tip.
            oneTimeScheduleDay != null -> {
                val tovModel = when {
                    isSameDay(oneTimeScheduleDay, today) -> {
                        when {
                            achievedGoal?.achieved == true -> getTovModel(
                                WeeklyMedTovContent.TipsOnDidReportMed, true,
                            )
                            else -> getTovModel(WeeklyMedTovContent.TipsOnNotReportedMed, true)
                        }
                    }
                    today.before(oneTimeScheduleDay) -> getTovModel(WeeklyMedTovContent.TipsGeneralMed, true)
                    else -> getTovModelBasedOnCondition(
                        isReported,
                        WeeklyMedTovContent.TipsGeneralMed,
                        WeeklyMedTovContent.TipsOnDidNotReportThisWeekMed,
                        true,
                    )
                }
                // If the selection yields null, the general tip is shown instead.
                tovModel ?: getTovModel(WeeklyMedTovContent.TipsGeneralMed, true)
            }
            else -> getTovModel(WeeklyMedTovContent.TipsGeneralMed, true)
        }
    }

    override fun getTovCTA(measurements: List<MedicationMeasurement>): TovModel? {
        val scheduledDate = getScheduledWeekdayDate()
        val reportedForKey = scheduledDate?.toServerString()

        val report = measurements.find { measurement -> measurement.reportedFor == reportedForKey }
        val oneTimeScheduleDay: Date? = getWeekdayDateFromReport(report, scheduledDate)
        val isReported = isMedicationReported(report)
        val today = Date()

        // A call to action appears only on or after the scheduled day and only while the report is
        // not reported; a future day gives null.
        return if (oneTimeScheduleDay != null) {
            when {
                isSameDay(oneTimeScheduleDay, today) -> {
                    getTovModelBasedOnCondition(
                        isReported,
                        null,
                        WeeklyMedTovContent.CTAMedNoLog,
                    )
                }
                // After the scheduled day the weekly variant is used, which has its own key but
                // the same MedLog redirect.
                today.after(oneTimeScheduleDay) -> {
                    getTovModelBasedOnCondition(
                        isReported,
                        null,
                        WeeklyMedTovContent.CTAMedNoLogThisWeek,
                    )
                }
                else -> null
            }
        } else {
            return null
        }
    }

    override fun getMedicationCTA(list: List<MedicationMeasurement>?): Pair<Boolean, String?> {
        val scheduledDate = getScheduledWeekdayDate()
        val reportedForKey = scheduledDate?.toServerString()

        val report = list?.find { measurement -> measurement.reportedFor == reportedForKey }

        val oneTimeScheduleDay: Date? = getWeekdayDateFromReport(report, scheduledDate)
        val isReported = isMedicationReported(report)
        val today = Date()
        // True only when the scheduled date's server string equals today's; it decides the final
        // branch, where no report was found.
        val hasToCreateLog = reportedForKey == today.toServerString()

        return when {
            !MedicationFeatures.isMedicationOpen() -> {
                Pair(false, null)
            }
            report != null && isReported -> {
                // The user already logged the treatment for the selected date.
                Pair(false, null)
            }
            // Only an existing, unreported report reaches this branch.
            report != null && oneTimeScheduleDay != null -> {
                when {
                    isSameDay(oneTimeScheduleDay, today) -> {
                        Pair(true, null)
                    }
                    today.after(oneTimeScheduleDay) -> {
                        // The second element carries the same key as CTAMedNoLogThisWeek, telling
                        // the caller which text to show.
                        Pair(
                            true,
                            "JITAI_Med_CTA_not_met_this_week",
                        )
                    }
                    else -> {
                        Pair(false, null)
                    }
                }
            }
            else -> {
                // With no matching report, the flag follows hasToCreateLog: a schedule falling
                // today gives true, and no schedule leaves reportedForKey null and gives false.
                Pair(hasToCreateLog, null)
            }
        }
    }
}
