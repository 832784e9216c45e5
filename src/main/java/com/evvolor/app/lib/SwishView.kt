/*
 * SwishView is a RelativeLayout that inflates one goal-progress card and fills it for a single
 * goal domain: activity, weight, meals, blood glucose or medication. Each public setter writes
 * dictionary keys into the shared title, subtitle and counter views, picks an icon and an image
 * margin, and sets the progress bar's max and progress. Most setters then call markGoalAsMeet,
 * which swaps in the "met" drawable and check icon and widens the image margin. That call has to
 * come after setImageMargin and the setter's own setProgressDrawable so its values win. Setters
 * only change views and never restore them, so hidden views, the counter colour and progress-bar
 * margins carry over to a later setter on the same instance.
 */
package com.evvolor.app.lib

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.domains.activity.model.ActivityGoalParams
import com.evvolor.app.domains.medication.model.goals.MedicationGoalData
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.presentation.nutrition.util.getIcon
import com.evvolor.app.presentation.nutrition.util.getProgress
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.dp
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal
import java.util.Calendar
import java.util.concurrent.TimeUnit

class SwishView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Used only as the Logger tag in setActivityData.
     */
    private val TAG = "GoalReachedView"

    init {
        // Attaches the layout to this view; every findViewById call below depends on it having
        // run.
        inflate(this.context, R.layout.activity_goal_reached_layout, this)
        findViewById<DictionaryTextView>(EvvolorId.seeJourneyButton).setOnClickListener {

        }
    }

    /**
     * Fills the card for an activity goal; program 3 counts active days out of five, and any other
     * program counts minutes against the weekly goal.
     */
    fun setActivityData(activityGoalParams: ActivityGoalParams) {
        findViewById<DictionaryTextView>(EvvolorId.title_my_goals).setTextKey("Title_activity_goal_progress")
        findViewById<DictionaryTextView>(EvvolorId.titleGoal).setTextKey("Inner_title_activity_goal_progress")
        findViewById<ImageView>(EvvolorId.progressImage).setImageResource(R.drawable.ic_pb_activity_goal_image_selector)
        findViewById<ProgressBar>(EvvolorId.goalProgressbar).setProgressDrawable(resources.getDrawable(R.drawable.goal_pb_drawable, null))

        // Default image margin; markGoalAsMeet replaces it with 26 dp when the goal is met.
        setImageMargin(18)

        // With no goal the bar's max and progress are not set here, so the check at the end
        // compares whatever values the bar already holds.
        if (activityGoalParams.hasEmptyGoal) {
            // Narrows only the progress bar's side margins, and no other setter resets them.
            setImageMarginForNoGoal(5)
            AppUtils.hide(findViewById(EvvolorId.goalCount))
            findViewById<DictionaryTextView>(EvvolorId.titleGoal).setTextKey("Inner_title_activity_no_goal")
            findViewById<DictionaryTextView>(EvvolorId.goalReachedCounter).setTextKey("Activity_press_to_set_goal")
        } else {
            when (activityGoalParams.program) {
                3 -> {
                    // Integer division spreads the weekly minutes over five days, e.g. weeklyGoal
                    // 150 gives "30" and 152 also gives "30".
                    findViewById<DictionaryTextView>(EvvolorId.goalCount).setTextKey("Activity_progress_min_per_day", (activityGoalParams.weeklyGoal / 5).toString())
                    findViewById<DictionaryTextView>(EvvolorId.goalReachedCounter).setTextKey("Activity_progress_days_performed",
                            "${activityGoalParams.weeklyProgress}/5"
                    )

                    // The bar counts days, e.g. weeklyProgress 3 shows 3 of 5.
                    findViewById<ProgressBar>(EvvolorId.goalProgressbar).max = 5
                    findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress = activityGoalParams.weeklyProgress
                    findViewById<ImageView>(EvvolorId.progressImage).isSelected = activityGoalParams.weeklyProgress  > 0
                }
                else -> {
                    findViewById<DictionaryTextView>(EvvolorId.goalReachedCounter).setTextKey("Activity_progress_min_performed",
                            "${activityGoalParams.weeklyProgress}/${activityGoalParams.weeklyGoal}"
                    )

                    AppUtils.hide(findViewById(EvvolorId.goalCount))

                    // ProgressBar clamps progress to max, so 200 minutes against a goal of 150 is
                    // stored as 150 and still counts as met below.
                    findViewById<ProgressBar>(EvvolorId.goalProgressbar).max = activityGoalParams.weeklyGoal
                    findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress = activityGoalParams.weeklyProgress
                    findViewById<ImageView>(EvvolorId.progressImage).isSelected = activityGoalParams.weeklyProgress  > 0
                }
            }
        }

        // Equality works as a "met" test only because of that clamping; for example, progress 5 of
        // max 5 marks the goal as met.
        markGoalAsMeet(findViewById<ProgressBar>(EvvolorId.goalProgressbar).max == findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress)
        Logger.i(TAG, "shows view with program = ${activityGoalParams.program}, and with ${findViewById<DictionaryTextView>(EvvolorId.titleGoal).text} , ${findViewById<DictionaryTextView>(EvvolorId.goalCount).text}")
    }

    /**
     * Shows weight as a single step: either completed or not.
     */
    fun setWeightData(completionPercentage: Float, isCompleted: Boolean) {
        findViewById<DictionaryTextView>(EvvolorId.title_my_goals).setTextKey("Title_weight_goal_progress")
        findViewById<DictionaryTextView>(EvvolorId.titleGoal).setTextKey("Inner_title_weight_goal_progress")
        findViewById<DictionaryTextView>(EvvolorId.goalReachedCounter).setTextKey("Weight_progress_report_counter",
                isCompleted.iflet("1/1") ?: "0/1"
        )

        findViewById<ProgressBar>(EvvolorId.goalProgressbar).setProgressDrawable(resources.getDrawable(R.drawable.goal_pb_drawable, null))

        findViewById<ImageView>(EvvolorId.progressImage).setImageResource(R.drawable.ic_pb_weight_goal_image_selector)
        setImageMargin(22)

        // A max of 1 makes the bar binary, and setting progress to 1 when completed makes max
        // equal progress, so markGoalAsMeet fires.
        findViewById<ProgressBar>(EvvolorId.goalProgressbar).max = 1

        if (isCompleted) {
            findViewById<ImageView>(EvvolorId.progressImage).isSelected = true
            findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress = 1
        }

        AppUtils.hide(findViewById(EvvolorId.goalCount))

        markGoalAsMeet(findViewById<ProgressBar>(EvvolorId.goalProgressbar).max == findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress)
    }

    /**
     * Shows meal-goal progress; with fromNewApi it also shows a days-left line when the goal has a
     * destination date.
     */
    fun setMealsData(mealGoal: MealGoal, fromNewApi: Boolean) {
        if (fromNewApi) {
            findViewById<DictionaryTextView>(EvvolorId.title_my_goals).setTextKey("Meal_goal_title_this_week", fallback = "This week")
            mealGoal.destinationGoalDate?.let {
                // Today's local midnight, so the difference is measured from the start of the day.
                val todayCalendar = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                // Milliseconds from today's midnight to the destination date, after parsing the
                // date with the server formatter.
                val diff: Long = Utils.dateFormatterServer.parse(it).time - todayCalendar.timeInMillis
                // toDays truncates toward zero and the +1 counts today. A target of tomorrow's
                // midnight gives 1 + 1 = 2 days; a target of today gives 1; a target 12 hours in
                // the past truncates to 0 and also gives 1.
                val days = TimeUnit.MILLISECONDS.toDays(diff) + 1
                val daysLeft = "$days"
                findViewById<DictionaryTextView>(EvvolorId.title2_my_goals).apply {
                    AppUtils.show(this)
                    // Only values above 1 get the plural key, so 1, 0 or a negative count use the
                    // singular text.
                    text = if (daysLeft.toInt() > 1) replacePlaceHolder(string = Dictionary.get("Meal_goal_days_left", "[ days_left] days left"), daysLeft) else replacePlaceHolder(string = Dictionary.get("Meal_goal_day_left", "[ days_left] day left"), daysLeft)
                }
            }


        } else {
            findViewById<DictionaryTextView>(EvvolorId.title_my_goals).setTextKey("Title_meals_goal_progress")
        }
        findViewById<DictionaryTextView>(EvvolorId.titleGoal).setTextKey("Goals_meals_title")
        // A null mealKey is passed as an empty key.
        findViewById<DictionaryTextView>(EvvolorId.goalCount).setTextKey(mealGoal.mealKey ?: "")
        AppUtils.hide(findViewById<DictionaryTextView>(EvvolorId.goalReachedCounter))

        setImageMargin(20)

        // Progress is a percentage truncated by toInt. A fraction of 0.995 gives 99 and is not
        // met; only 1.0 or more reaches 100.
        findViewById<ProgressBar>(EvvolorId.goalProgressbar).max = 100
        findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress = (mealGoal.getProgress() * 100).toInt()

        findViewById<ImageView>(EvvolorId.progressImage).setImageResource(mealGoal.getIcon())

        findViewById<ProgressBar>(EvvolorId.goalProgressbar).setProgressDrawable(resources.getDrawable(R.drawable.goal_pb_drawable, null))

        // This setter drives the icon state through isEnabled, while the activity, weight and
        // medication setters use isSelected.
        findViewById<ImageView>(EvvolorId.progressImage).isEnabled = mealGoal.getProgress() > 0

        markGoalAsMeet(findViewById<ProgressBar>(EvvolorId.goalProgressbar).max == findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress)
    }

    /**
     * Counts distinct main meal types, ignoring every other type. Two breakfasts and one dinner
     * give 2, shown as "2/3"; an empty list gives 0.
     */
    fun setNoMealsGoalData(mealList: List<Meal>) {
        val mealCountForLatestDay = mealList.groupBy { it.getMealType() }
                .filter {
                    it.key == MealEnum.Type.Breakfast ||
                            it.key == MealEnum.Type.Lunch ||
                            it.key == MealEnum.Type.Dinner
                }.size

        findViewById<DictionaryTextView>(EvvolorId.titleGoal).setTextKey("Inner_title_meals_goal_progress")
        findViewById<DictionaryTextView>(EvvolorId.goalCount).setTextKey("Meals_general_swish_title")

        findViewById<DictionaryTextView>(EvvolorId.title_my_goals).setTextKey("Title_meals_goal_progress")

        findViewById<DictionaryTextView>(EvvolorId.goalReachedCounter).setTextKey("Meals_progress_report_counter", "$mealCountForLatestDay/3")

        setImageMargin(20)

        findViewById<ProgressBar>(EvvolorId.goalProgressbar).max = 3
        findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress = mealCountForLatestDay
        findViewById<ProgressBar>(EvvolorId.goalProgressbar).setProgressDrawable(resources.getDrawable(R.drawable.goal_pb_drawable, null))

        findViewById<ImageView>(EvvolorId.progressImage).setImageResource(R.drawable.ic_fruits_vegetables_selector)
        findViewById<ImageView>(EvvolorId.progressImage).isEnabled = mealCountForLatestDay > 0

        markGoalAsMeet(findViewById<ProgressBar>(EvvolorId.goalProgressbar).max == findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress)
    }


    /**
     * Shows either active blood-glucose progress or, if that does not apply, the next day a
     * measurement is expected.
     */
    fun setBgData(numberOfMeasures: Int, reportedMeasuresDay: List<Int>?, minimalRequiredInWeek: Int, numberOfReceivedDevicesLogs: Int) {
        AppUtils.hide(findViewById(EvvolorId.goalReachedCounter))
        // True when the log count is -1 or when logs times seven exceeds the days since
        // registration, e.g. 3 logs after 20 days gives 21 > 20.
        fun showStartingFromText() = numberOfReceivedDevicesLogs == -1 || numberOfReceivedDevicesLogs * 7 > UserEvvolor.getInstance().daysFromRegistration
        // A null day list counts as not containing today.
        fun reportedMeasuresDayContainsCurrentDay() = reportedMeasuresDay?.contains(DateUtils.getTodayIndex()) ?: false

        findViewById<ProgressBar>(EvvolorId.goalProgressbar).setProgressDrawable(resources.getDrawable(R.drawable.goal_pb_drawable, null))
        findViewById<DictionaryTextView>(EvvolorId.title_my_goals).setTextKey("Title_bg_goal_progress")
        findViewById<DictionaryTextView>(EvvolorId.titleGoal).setTextKey("Inner_title_bg_goal_progress")
        findViewById<ImageView>(EvvolorId.progressImage).setImageResource(R.drawable.ic_bg_selector)

        setImageMargin(18)

        // The active view needs both conditions: the starting-from rule holds and today is a
        // reporting day.
        if (showStartingFromText() && reportedMeasuresDayContainsCurrentDay()) {
            findViewById<DictionaryTextView>(EvvolorId.goalCount).setTextKey("BGM_active_swish_subtitle", minimalRequiredInWeek.toString())
            findViewById<ProgressBar>(EvvolorId.goalProgressbar).max = minimalRequiredInWeek
            findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress = numberOfMeasures
            findViewById<ImageView>(EvvolorId.progressImage).isEnabled = numberOfMeasures > 0
            // Uses >= rather than equality, so measuring more often than required still counts as
            // met.
            markGoalAsMeet(numberOfMeasures >= minimalRequiredInWeek)
        } else {
            // Next reported day from today on, otherwise the first valid reported day, otherwise -1
            val dayNumber = reportedMeasuresDay?.firstOrNull { it >= DateUtils.getTodayIndex() } ?: reportedMeasuresDay?.firstOrNull { it >= 0 } ?: -1
            // dayNumber is -1 when no reported day is found.
            val day = DateUtils.getDayFromIndex(dayNumber)
            findViewById<DictionaryTextView>(EvvolorId.goalCount).setTextKey("BGM_inactive_swish_subtitle", day)
            // A full bar built from max = progress = 1, but markGoalAsMeet is not called, so the
            // normal drawable stays.
            findViewById<ProgressBar>(EvvolorId.goalProgressbar).max = 1
            findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress = 1
            findViewById<ProgressBar>(EvvolorId.goalProgressbar).isEnabled = true
        }
    }

    /**
     * Sets text directly from Dictionary lookups instead of setTextKey, and fills the counter as
     * reported/max.
     */
    fun setMedicationData(medicationWeeklyGoalData: MedicationGoalData) {
        findViewById<ProgressBar>(EvvolorId.goalProgressbar).setProgressDrawable(resources.getDrawable(R.drawable.goal_pb_drawable, null))

        findViewById<DictionaryTextView>(EvvolorId.title_my_goals).text = Dictionary.get("Medications_domain_subheader")
        findViewById<DictionaryTextView>(EvvolorId.titleGoal).text = Dictionary.get("Medications_goal_header")

        findViewById<DictionaryTextView>(EvvolorId.goalCount).text = Dictionary.get("Medications_goal_subheader")
        findViewById<DictionaryTextView>(EvvolorId.goalReachedCounter).text = replacePlaceHolder(Dictionary.get("Medications_goal_intakes"),
                "${medicationWeeklyGoalData.reportedMeasurements}/${medicationWeeklyGoalData.maxReports}"
        )

        setImageMargin(20)

        findViewById<ProgressBar>(EvvolorId.goalProgressbar).max = medicationWeeklyGoalData.maxReports
        findViewById<ProgressBar>(EvvolorId.goalProgressbar).progress = medicationWeeklyGoalData.reportedMeasurements
        findViewById<ImageView>(EvvolorId.progressImage).setImageResource(R.drawable.ic_medication_selector)

        findViewById<ImageView>(EvvolorId.progressImage).isSelected = medicationWeeklyGoalData.reportedMeasurements >= 1

        // Met once reports reach the maximum; with maxReports 0, even 0 reports count as met.
        markGoalAsMeet(medicationWeeklyGoalData.reportedMeasurements >= medicationWeeklyGoalData.maxReports)
    }

    /**
     * Applies the "met" look only; a false argument changes nothing. The drawable and icon go back
     * to normal only because each setter sets them before calling this.
     */
    private fun markGoalAsMeet(isGoalMeet: Boolean) {
        // The local helper runs its body for any non-null value, and it is called only after the
        // true check below.
        fun <T> isTrue(value: T?) {
            if (value != null) {
                findViewById<ProgressBar>(EvvolorId.goalProgressbar).setProgressDrawable(resources.getDrawable(R.drawable.goal_pb_goal_meet_drawable, null))
                findViewById<ImageView>(EvvolorId.progressImage).setImageResource(R.drawable.ic_dark_blue_v)

                // Nothing in this class resets this colour, so it stays after a later setter shows
                // an unmet goal.
                findViewById<TextView>(EvvolorId.goalReachedCounter)?.setTextColor(ContextCompat.getColor(
                        context, R.color.primary_1_4))
                // Overrides the margin the setter chose earlier, which is why this call must come
                // after setImageMargin.
                setImageMargin(26)
            }
        }
        if (isGoalMeet == true) isTrue(isGoalMeet)
    }

    /**
     * Sets the same dp margin on all four sides of the progress image. The cast fails with
     * ClassCastException if the image's parent is not a ConstraintLayout.
     */
    private fun setImageMargin(margin: Int) {
        findViewById<ImageView>(EvvolorId.progressImage).apply {
            val margins: ViewGroup.MarginLayoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            margins.marginStart = dp(margin)
            margins.topMargin = dp(margin)
            margins.bottomMargin = dp(margin)
            margins.marginEnd = dp(margin)
            // Reassigning layoutParams makes the changed margins take effect in layout.
            this@apply.layoutParams = margins
        }
    }

    /**
     * Changes only the start and end margins of the progress bar, not the image.
     */
    private fun setImageMarginForNoGoal(margin: Int) {
        val goalProgressBar: ProgressBar = findViewById(EvvolorId.goalProgressbar)
        goalProgressBar.apply {
            val margins: ViewGroup.MarginLayoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            margins.marginStart = dp(margin)
            margins.marginEnd = dp(margin)
            this@apply.layoutParams = margins
        }
    }
}
