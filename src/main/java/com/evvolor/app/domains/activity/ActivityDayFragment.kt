/*
 * Shows one day's activity: a list of activity items, totals for calories, distance and steps, an
 * empty state, a tip about activity that was not counted, and Health Connect prompts.
 * onViewCreated wires the views to two view models. ActivityDayViewModel is scoped to this
 * fragment, and HealthConnectConnectionViewModel is shared with the host activity. It then hands
 * the day to ActivityDayViewModel through setDate. Tapping the log button or a list row opens
 * ManualActivityBottomSheet with the day's timestamp and, for a tapped row, that row's model.
 */
package com.evvolor.app.domains.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.dailyActivity.activityfilter.DailyActivityFilterBySteps
import com.evvolor.activityrecognition.entities.IUserActivityItem
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.domains.activity.adapter.ActivityAdapter
import com.evvolor.app.domains.activity.manual.ManualActivityBottomSheet
import com.evvolor.app.domains.activity.model.ActivityTotalsText
import com.evvolor.app.domains.activity.model.ManualActivityModel
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.handler.updateHealthConnectData
import com.evvolor.app.lib.DayFragment
import com.evvolor.app.tips.DomainTips
import com.evvolor.app.tips.TipRow
import com.evvolor.app.tips.activity
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder
import evvolor.com.widgets.EvvolorView

@Keep
class ActivityDayFragment : DayFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_activity_day) {
    /**
     * Scoped to this fragment, so each day page gets its own instance with that day's list and
     * totals.
     */
    private lateinit var activityDayViewModel: ActivityDayViewModel
    /**
     * Scoped to the host activity through requireActivity(), so every fragment of that activity
     * reads the same Health Connect status.
     */
    private lateinit var healthConnectConnectionViewModel: HealthConnectConnectionViewModel

    override fun getScreenName() = "Todays Activity"

    /**
     * Supplies the viewed day as a single "view_date" property, formatted with the same server
     * formatter that setDate receives below.
     */
    override fun getExtraProperties(): Array<Pair<String, String>> {
        return arrayOf(Pair.create("view_date", Utils.dateFormatterServer.format(date)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize view models
        activityDayViewModel = ViewModelProvider(this)[ActivityDayViewModel::class.java]
        healthConnectConnectionViewModel = ViewModelProvider(requireActivity())[HealthConnectConnectionViewModel::class.java]

        // Setup Manual Activity Button
        requireView().findViewById<EvvolorView>(R.id.logActivityBtn).setOnClickListener {
            openActivityBottomSheet()
        }

        // A tapped row reopens the bottom sheet prefilled from that item through
        // ManualActivityModel.fromManualActivity, while the log button passes no model.
        val adapter = ActivityAdapter {
            openActivityBottomSheet(
                ManualActivityModel.fromManualActivity(
                    it
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.manualRV).adapter = adapter
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on the next onViewCreated.
        activityDayViewModel.mixedActivities.observe(viewLifecycleOwner) { dataList: List<IUserActivityItem> ->
            adapter.submitList(
                dataList
            )
        }
        activityDayViewModel.totalsStrings.observe(viewLifecycleOwner, Observer { totals: ActivityTotalsText ->
            requireView().findViewById<DictionaryTextView>(R.id.caloriesValue).text = totals.calories
            requireView().findViewById<DictionaryTextView>(R.id.distanceValue).text = totals.distance
            requireView().findViewById<DictionaryTextView>(R.id.stepsValue).text = totals.steps
        })
        // The empty container and the activity container always take opposite visibilities. An
        // "Empty Activity" screen event is reported on every emission of true, including repeated
        // ones.
        activityDayViewModel.isActivityEmpty
            .observe(viewLifecycleOwner, Observer { isShowEmpty: Boolean ->
                requireView().findViewById<ConstraintLayout>(R.id.emptyContainer).visibility = if (isShowEmpty) {
                    Segment.reportScreen("Empty Activity")
                    View.VISIBLE
                } else {
                    View.GONE
                }
                requireView().findViewById<ConstraintLayout>(R.id.activityContainer).visibility = if (isShowEmpty) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            })
        // With filter type 0 the not-counted tip is hidden. Otherwise a positive duration fills
        // the not-counted text through Double.toString, so 12.0 appears as "12.0", and zero or a
        // negative value shows the counted text instead.
        activityDayViewModel.notValidActivityDuration.observe(viewLifecycleOwner, Observer { duration: Double? ->
            if (DailyActivityFilterBySteps.activityFilterType == 0) {
                AppUtils.hide(requireView().findViewById<TipRow>(R.id.activityNotCounted))
            } else {
                val messageAct = if (duration!! > 0) replacePlaceHolder(
                    Dictionary.get("Activity_not_counted_text"),
                    duration.toString()
                ) else Dictionary.get("Activity_counted_text")
                requireView().findViewById<TipRow>(R.id.activityNotCounted).setTipRow(
                    DomainTips.activity(
                        rowText = messageAct
                    ), childFragmentManager
                )
            }
        })

        // Passes the fragment's day to the view model in server date format.
        activityDayViewModel.setDate(Utils.dateFormatterServer.format(date))

        val emptyWelcomeMsg: String = Dictionary.get("Empty_state_header")
        val user: UserEvvolor =
            UserEvvolor.getInstance()
        val fName: String = user.fNameUser

        // The user's first name fills the placeholder in the empty-state header.
        val finalMsg = replacePlaceHolder(emptyWelcomeMsg, fName)

        requireView().findViewById<DictionaryTextView>(R.id.userName).text = finalMsg

        // The wearable details block is visible only when Health Connect is in use and the stored
        // KEY_HIDE_SEGMENTS flag is true; a missing flag counts as false.
        HealthConnectConsts.isUsingHealthConnectLiveData().observe(viewLifecycleOwner) {
            requireView().findViewById<ConstraintLayout>(R.id.WearableDetailsInfoParent).visibility =
                if (it && Core.getInstance().sharedPreferences.getBoolean("KEY_HIDE_SEGMENTS", false))
                    View.VISIBLE else View.GONE
        }

        // The safe call skips this block when the layout has no such view; the same holds for the
        // two lookups further down.
        requireView().findViewById<DictionaryTextView>(R.id.wearSmallSubTitle)?.run {
            val wearableSmallSubTitle =
                Dictionary.get("Wearable_small_suggestion_title")
            val wearableAndroidServicePlaceholder = "[Wearable_service_name]"
            val wearableAndroidServiceKey = "Wearable_android_service_name"
            val wearableAndroidServiceDefaultName = "Health Connect"

            // The placeholder is removed and the service name goes on its own line after a line
            // break, taken from the dictionary with "Health Connect" as the fallback.
            val titleWithoutPlaceholder = wearableSmallSubTitle.replace(wearableAndroidServicePlaceholder, "")
            val wearableAndroidServiceDisplayName =
                Dictionary.get(wearableAndroidServiceKey, wearableAndroidServiceDefaultName)
            val serviceNameForUI = titleWithoutPlaceholder + "\n" + wearableAndroidServiceDisplayName

            // The service name part (from the line break on) is styled bold and colored
            val startIndex = titleWithoutPlaceholder.length
            val spannable = SpannableString(serviceNameForUI)

            spannable.setSpan(
                CustomTypefaceSpan(
                    ResourcesCompat.getFont(
                        requireContext(),
                        com.abbott.adc.freestyle.mfs.us.R.font.bold
                    )
                ),
                startIndex,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(requireContext(), com.abbott.adc.freestyle.mfs.us.R.color.primary_2_4)
                ),
                startIndex,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            this.text = spannable
        }

        // Sets the shared status to GivePermissions before asking the host to update Health
        // Connect data, which requires the host to be HomePageActivity.
        requireView().findViewById<DictionaryButton>(R.id.smallWearableConfirmBtn)?.let {
            it.setOnClickListener {
                ActivityFeatures.healthConnectStatus = ActivityFeatures.HealthConnectStatus.GivePermissions
                (requireActivity() as HomePageActivity).updateHealthConnectData()
            }
        }

        // The suggestion row is shown only while the shared status is GivePermissions.
        healthConnectConnectionViewModel.healthConnectStatus.observe(viewLifecycleOwner) { status ->
            requireView().findViewById<LinearLayout>(R.id.smallWearableSuggestionParent)?.let {
                it.visibility = if (status == ActivityFeatures.HealthConnectStatus.GivePermissions) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Each call shows a new sheet. The day is passed as epoch milliseconds, and a null model means
     * a new entry rather than an edit.
     */
    private fun openActivityBottomSheet(model: ManualActivityModel? = null) {
        ManualActivityBottomSheet().apply {
            arguments = bundleOf(
                "for_date" to date.time,
                "manual_activity_model" to model
            )
        }.show(childFragmentManager, "ManualActivity")
    }
}
