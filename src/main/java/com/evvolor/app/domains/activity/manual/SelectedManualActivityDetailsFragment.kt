/*
 * Shows and edits the details of one manual activity (date, start time, duration, intensity level
 * and an optional name) inside a bottom-sheet flow. Its state lives in an
 * AddManualActivityViewModel taken from the parent fragment's ViewModelStore, so it is shared with
 * the parent and any sibling stages. The selectedActivityType observer writes model values into
 * the views, and the pickers, buttons and text watcher send user choices back through the view
 * model setters, which then re-emit to that observer. Reporting runs validate() first and calls
 * reportActivity() only when every check passes.
 */
package com.evvolor.app.domains.activity.manual

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.domains.activity.getDrawableByType
import com.evvolor.app.domains.activity.getLocalizedName
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.app.util.hideKeyboard
import com.evvolor.app.util.onDone
import com.evvolor.app.util.setDate
import com.evvolor.app.util.validate
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.withTime
import java.util.Calendar
import java.util.Date
import evvolor.com.widgets.EvvolorImageView

/**
 * The host must be a ViewModelStoreOwner fragment: onViewCreated casts parentFragment with a plain
 * `as`, which throws if there is no parent or it has another type.
 */
@StabilityInferred(parameters = 0)
class SelectedManualActivityDetailsFragment :
    AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.manual_activity_details_fragment) {

    /**
     * Assigned in onViewCreated; reading it before the view is created throws, since it is
     * lateinit.
     */
    internal lateinit var addManualActivityViewModel: AddManualActivityViewModel
    /**
     * Maps each effort id (1 light, 2 moderate, 3 intense) to its button; validate() also reads
     * the buttons' selected state from this list.
     */
    private lateinit var levels: List<Pair<Int, DictionaryTextView>>
    /**
     * The click handler looks the level up in `levels` when it is clicked, not when it is
     * attached, so `levels` only has to be assigned before the first click. The button's selected
     * state is not set here; it changes once the view model re-emits and the observer runs.
     */
    private val levelAction: (Pair<Int, DictionaryTextView>) -> Unit = { (level, view) ->
        view.setOnClickListener {
            Segment.reportButton("intensity level")
            levels.firstOrNull { (_, otherView) -> view == otherView }?.let {
                addManualActivityViewModel.setLevel(it.first)
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val fragment = parentFragment as ViewModelStoreOwner
        addManualActivityViewModel = ViewModelProvider(fragment).get(AddManualActivityViewModel::class.java)

        // Going back returns to the Edit stage when an existing entry is being changed (oldDate is
        // set), and to the type list otherwise.
        requireView().findViewById<EvvolorImageView>(R.id.back).setOnClickListener {
            addManualActivityViewModel.stages.value =
                if (addManualActivityViewModel.oldDate != null)
                    ManualActivityBottomSheet.Stage.Edit
                else ManualActivityBottomSheet.Stage.Select
        }
        levels = listOf(
            1 to requireView().findViewById(R.id.lightBtn),
            2 to requireView().findViewById(R.id.moderateBtn),
            3 to requireView().findViewById(R.id.intenseBtn)
        )
        // This must run after `levels` is assigned, because the handlers read it.
        levels.forEach(levelAction)
        addManualActivityViewModel.selectedActivityType.observe(viewLifecycleOwner) {
            // The free-text name field shows only for the generic "other" type that is not a
            // custom entry, and only while the feature flag does not disable it.
            requireView().findViewById<TextInputLayout>(R.id.activityNameLayout).visibility =
                if (it!!.type == ManualActivityType.other && !it.isCustom && !ActivityFeatures.getSubFeature("DISABLE_PERSONAL_OTHER_ACTIVITY")) View.VISIBLE else View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.icon).setImageResource(it.type.getDrawableByType())
            requireView().findViewById<DictionaryTextView>(R.id.title).text=if (it.isCustom) it.activityName else it.type.getLocalizedName()
            // The name is filled in only while the field is empty. The text watcher pushes every
            // keystroke back to the view model, which re-emits, so without this guard the field
            // would be rewritten while the user types.
            if (it.activityName?.isNotEmpty() == true&& requireView().findViewById<DictionaryEditText>(R.id.activityName).text.isNullOrEmpty()) {
                requireView().findViewById<DictionaryEditText>(R.id.activityName).setText(it.activityName)
            }
            requireView().findViewById<DictionaryEditText>(R.id.activityDate).setDate(it.date)
            requireView().findViewById<DictionaryEditText>(R.id.activityStartTimeET)
                .setText(it.startTime?.let { Utils.timeFormat(it) })
            // Fractional minutes are truncated for display: a duration of 30.0 shows as "30"
            // inside the localized template.
            it.duration?.let {
                requireView().findViewById<DictionaryEditText>(R.id.durationET)
                    .setText(
                        Dictionary.get("Activity_minutes_performed").replacePlaceHolder(
                            "${it.toInt()}"
                        )
                    )
            }
            // If activityEffortId is null or outside 1..3, no button is selected, and validate()
            // then shows the level error.
            levels.forEach { (level, view) ->
                view.isSelected = it.activityEffortId == level
            }
        }
        addManualActivityViewModel.selectedDayManualActivity.observe(viewLifecycleOwner) {

        }
        requireView().findViewById<DictionaryEditText>(R.id.activityDate).setOnClickListener {
            // The earliest selectable date is the user's start date from the server string, and
            // the latest is the current moment.
            val min = Calendar.getInstance().apply {
                time =
                    Utils.convertServerStringToDate(UserEvvolor.getInstance().startDate)
            }
            val max = Calendar.getInstance()
            BottomSheetHelpers.openBottomSheetDatePicker(
                childFragmentManager,
                addManualActivityViewModel.forDate,
                min,
                max,
                screenSegmentName = "date time"
            ) {
                addManualActivityViewModel.setDate(it)
            }

        }
        requireView().findViewById<DictionaryEditText>(R.id.activityStartTimeET).setOnClickListener {
            // The picker opens on the selected date combined with the stored start time. If there
            // is no start time, the current time is used; if there is no selection or date, it
            // falls back to now. The dictionary keys passed here are the same ones used by the
            // future-time dialog in validate().
            BottomSheetHelpers.openBottomSheetTimePicker(
                childFragmentManager,
                addManualActivityViewModel.selectedActivityType.value?.date?.withTime(
                    addManualActivityViewModel.selectedActivityType.value?.startTime ?: Date()
                ) ?: Date(),
                defaultSelectedHour = Triple(true, "Future_reporting_header", "Future_reporting_body"),
                screenSegmentName = "start time",
            ) {
                addManualActivityViewModel.setStartTime(it)
            }

        }
        requireView().findViewById<DictionaryEditText>(R.id.durationET).setOnClickListener {
            // This gives 24 choices: 5, 10, …, 120 minutes.
            val options = (5..120).step(5).toList()
            BottomSheetHelpers.openBottomSheetPicker(
                context = view.context,
                list = options,
                preSelectedValue = addManualActivityViewModel.selectedActivityType.value?.duration?.toInt()?.let {
                    // The picker works with indexes, not minutes. A stored 45 maps to index 8, and
                    // with no duration the fallback index 5 opens on 30 minutes.
                    options.indexOf(it)
                } ?: 5, screenSegmentName = "duration"
            ) {
                // The picker returns an index, which is converted back to minutes here.
                addManualActivityViewModel.setDuration(options[it])
            }
        }
        val activityName = requireView().findViewById<DictionaryEditText>(R.id.activityName)
        activityName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit is sent on, including clearing the field, which sends an empty
                // string.
                addManualActivityViewModel.setActivityName(s.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        requireView().findViewById<DictionaryButton>(R.id.reportBtn).setOnClickListener {
            // Nothing is reported unless validate() passes; validate() shows its own field errors
            // or dialogs.
            if (validate()) {
                addManualActivityViewModel.reportActivity()
            }
        }
        requireView().findViewById<EvvolorImageView>(R.id.help).setOnClickListener {
            navigateToIntensityLevelsBottomSheet()
        }
        requireView().findViewById<DictionaryTextView>(R.id.IntensityLevel).setOnClickListener {
            navigateToIntensityLevelsBottomSheet()
        }
        // The Done action clears focus and hides the keyboard without submitting anything.
        activityName.onDone {
            requireView().findViewById<DictionaryEditText>(R.id.activityName).clearFocus()
            hideKeyboard()
        }
    }

    // Field checks all run; time and overlap checks only run once the previous step passed.
    fun validate(): Boolean = requireView().findViewById<TextInputLayout>(R.id.activityDateLayout).validate(
        isValid = TextUtils.isEmpty(requireView().findViewById<DictionaryEditText>(R.id.activityDate).text)
            .not(),
    ).and(
        requireView().findViewById<TextInputLayout>(R.id.activityStartTimeLayout).validate(
            isValid = TextUtils.isEmpty(requireView().findViewById<DictionaryEditText>(R.id.activityStartTimeET).text)
                .not(),
        )
    ).and(
        requireView().findViewById<TextInputLayout>(R.id.durationLayout).validate(
            isValid = TextUtils.isEmpty(requireView().findViewById<DictionaryEditText>(R.id.durationET).text)
                .not(),
        )
    )
        .and(levels.any { (_, v) -> v.isSelected }.also {
            // INVISIBLE keeps the error's space in the layout, so the level row does not shift
            // when the error is hidden.
            requireView().findViewById<DictionaryTextView>(R.id.levelError).visibility =
                if (it) View.INVISIBLE else View.VISIBLE
        }) && (
            if (addManualActivityViewModel.timeIsValid()
                    .not()
            ) ErrorDialog(
                requireActivity(),
                ErrorTypes.GENERAL,
                Dictionary.get("Future_reporting_header"),
                Dictionary.get("Future_reporting_body"),
                Dictionary.get("Ok_button"),
            ).showDialog().run { false } else true
        )
        && (
            if (addManualActivityViewModel.timeDoesntOverlapExisting()
                    .not()
            ) ErrorDialog(
                requireActivity(),
                ErrorTypes.GENERAL,
                Dictionary.get("Overlapping_message_header"),
                Dictionary.get("Overlapping_message_body"),
                Dictionary.get("Overlapping_message_button"),
            ).showDialog()
                .run { false } else true
        )

    /**
     * Both the help icon and the intensity label open the same explanation sheet, on this
     * fragment's child manager with the tag "IntensityLevels".
     */
    private fun navigateToIntensityLevelsBottomSheet() {
        val intensityLevelsBottomSheet = IntensityLevelsBottomSheet()
        intensityLevelsBottomSheet.show(childFragmentManager, "IntensityLevels")
    }
    /**
     * This fixed string is the name this fragment gives through AnalyticsFragment's getScreenName.
     */
    override fun getScreenName() = "Report Activity Details"
}
