/*
 * Shows a bottom sheet with a value picker and returns the chosen value, plus an optional checkbox
 * state, to a callback collected by Builder. onViewCreated runs four setup steps in order:
 * analytics names on the buttons and a checkbox listener, then the picker, then button texts and
 * click handlers, then the optional texts, an extra inflated layout and an icon. Every step reads
 * views through the binding set in onCreateView, so none may run before inflation.
 */
package com.evvolor.app.presentation.common.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentManager
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initCheckboxPressed
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.databinding.BottomSheetSwcPickerBinding
import com.evvolor.app.presentation.common.model.EvvolorPickerAnalyticsData
import com.evvolor.app.presentation.common.model.EvvolorPickerData
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.toVisibility
import com.evvolor.core.dictionary.Dictionary
import evvolor.com.widgets.segment.SegmentVersion

/**
 * Picker sheet built only through Builder, since the constructor is private; the no-argument one
 * is for the platform's re-creation. The confirm, cancel and back buttons run their callback,
 * then dismiss; close only dismisses.
 */
@StabilityInferred(parameters = 0)
class EvvolorPickerBottomSheet private constructor(
    private val titleKey: String,
    private val pickerData: EvvolorPickerData,
    private val confirmButtonTextKey: String,
    private val analyticsData: EvvolorPickerAnalyticsData,
    private val subtitleKey: String?,
    private val extraView: Int?,
    private val iconId: Int?,
    private val showCancelButton: Boolean,
    private val cancelButtonTextKey: String?,
    private val cancelButtonAction: (() -> Unit)?,
    private val checkboxTextKey: String?,
    private val bottomInfoTextKey: String?,
    private val showBackButton: Boolean,
    private val backButtonAction: (() -> Unit)?,
    private val showCloseButton: Boolean,
    private val onSelected: ((Int, Boolean?) -> Unit)?
) : AnalyticsBaseBottomSheet(R.layout.bottom_sheet_swc_picker) {

    // The platform re-creates the sheet through this constructor, without the caller's callbacks.
    constructor() : this("", EvvolorPickerData(arrayOf(), 0, false), "", EvvolorPickerAnalyticsData(""),
        null, null, null, false, null, null, null, null, false, null, false, null)

    /**
     * Null until onCreateView inflates the layout; reading binding before that throws.
     */
    private var _binding: BottomSheetSwcPickerBinding? = null
    private val binding get() = _binding!!

    /**
     * The sheet name and tags come from the analyticsData passed in through Builder and are reused
     * for every button and for the picker.
     */
    override val bottomSheetName: String? get() = analyticsData.bottomSheetName
    override fun getSegmentTag(): ArrayList<String>? = analyticsData.tags

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stores the binding so the init methods below can reach the views by their generated
        // fields.
        _binding = BottomSheetSwcPickerBinding.inflate(inflater, container, true)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A re-created sheet has no one to hand the choice to, so it closes.
        onSelected ?: return dismissAllowingStateLoss()

        // initSegments only sets analytics fields and attaches the checkbox listener, and
        // initTextsAndViews later makes the checkbox visible, so the listener is already in place
        // when the user can tap it.
        initSegments()
        initPicker()
        initButtons()
        initTextsAndViews()
    }

    private fun initPicker() {
        // The picker starts at startIndex, and its value property is read back in the confirm
        // handler and passed to onSelected.
        binding.picker.initPicker(
            displayedValues = pickerData.displayedValues,
            value = pickerData.startIndex,
            wrapText = pickerData.wrapText,
            segmentName = analyticsData.pickerName,
            segmentTags = getSegmentTag()
        )
    }

    private fun initSegments() {
        binding.run {
            // Each button gets an analytics name, tags and VERSION2 only when analyticsData has a
            // name for it; a null name leaves that button untouched.
            analyticsData.confirmButtonName?.let { segmentName ->
                confirmBtn.segmentName = segmentName
                confirmBtn.segmentTag = getSegmentTag()
                confirmBtn.segmentVersion = SegmentVersion.VERSION2
            }
            analyticsData.optionalButtonName?.let { segmentName ->
                cancelBtn.segmentName = segmentName
                cancelBtn.segmentTag = getSegmentTag()
                cancelBtn.segmentVersion = SegmentVersion.VERSION2
            }
            analyticsData.backButtonName?.let { segmentName ->
                backButton.segmentName = segmentName
                backButton.segmentTag = getSegmentTag()
                backButton.segmentVersion = SegmentVersion.VERSION2
            }
            analyticsData.closeButtonName?.let { segmentName ->
                closeButton.segmentName = segmentName
                closeButton.segmentTag = getSegmentTag()
                closeButton.segmentVersion = SegmentVersion.VERSION2
            }
            // The checkbox gets no version; instead every change of its state sends a
            // checkbox-pressed report carrying the new state, sent with segmentTag.
            analyticsData.checkboxName?.let { segmentName ->
                checkboxPicker.setOnCheckedChangeListener { _, isChecked ->
                    UiComponentsBuilder()
                        .initCheckboxPressed(
                            checkboxName = segmentName,
                            isSelected = isChecked
                        )
                        .sendReport(tag = segmentTag)
                }
            }
        }
    }

    private fun initButtons() {
        binding.run {
            confirmBtn.run {
                setTextKey(confirmButtonTextKey)
                setOnClickListener {
                    // The checkbox state is only passed on when the checkbox is shown
                    var isChecked: Boolean? = null
                    checkboxTextKey?.let {
                        isChecked = checkboxPicker.isChecked
                    }
                    // Example: with the picker at 2 and the checkbox shown and ticked this calls
                    // onSelected(2, true); with no checkbox text key it calls onSelected(2, null).
                    onSelected?.invoke(binding.picker.value, isChecked)
                    dismiss(false)
                }
            }
            cancelBtn.run {
                visibility = showCancelButton.toVisibility()
                // The default key is set first and a cancelButtonTextKey set below replaces it, so
                // this order decides which text wins.
                setTextKey("Cancel_button")
                setOnClickListener {
                    // The cancel action runs before the sheet closes; a null action just closes
                    // it.
                    cancelButtonAction?.invoke()
                    dismiss(false)
                }
                cancelButtonTextKey?.let {
                    setTextKey(it)
                }
            }

            backButton.run {
                visibility = showBackButton.toVisibility()
                setOnClickListener {
                    // As with cancel, the back action runs first and a null action only dismisses.
                    backButtonAction?.invoke()
                    dismiss(false)
                }
            }

            closeButton.run {
                visibility = showCloseButton.toVisibility()
                setOnClickListener { dismiss(false) }
            }
        }
    }

    private fun initTextsAndViews() {
        binding.run {
            with(AppUtils) {
                title.setTextKey(titleKey)
                // Subtitle, checkbox and bottom text are shown only when their key is non-null;
                // otherwise they keep the visibility from the layout.
                subtitleKey?.let {
                    subtitle.show()
                    subtitle.setTextKey(subtitleKey)
                }
                checkboxTextKey?.let {
                    checkboxPicker.show()
                    // Unlike the other texts, the checkbox label is set from a direct Dictionary
                    // lookup rather than through setTextKey.
                    checkboxPicker.text = Dictionary.get(checkboxTextKey)
                }
                bottomInfoTextKey?.let {
                    bottomText.show()
                    bottomText.setTextKey(bottomInfoTextKey)
                }
                // An extra layout hides the title, subtitle and icon, but iconId is handled after
                // this block, so a set iconId shows the icon again even with an extra view.
                extraView?.let {
                    // Once the stub has been inflated the proxy's viewStub is null, so these safe
                    // calls then do nothing.
                    extraViewStub.viewStub?.layoutResource = it
                    extraViewStub.viewStub?.inflate()
                    title.hide()
                    subtitle.hide()
                    icon.hide()
                }
                iconId?.let {
                    icon.show()
                    icon.setImageResource(it)
                }
            }
        }
    }

    /**
     * Holds the optional settings with defaults: confirm text key "Save_button", cancel, back and
     * close buttons hidden, and no subtitle, icon, checkbox, bottom text or extra view.
     */
    @StabilityInferred(parameters = 0)
    class Builder(
        private val titleKey: String,
        private val pickerData: EvvolorPickerData,
        private val analyticsData: EvvolorPickerAnalyticsData
    ) {
        private var confirmButtonTextKey: String = "Save_button"

        private var subtitleKey: String? = null
        private var extraView: Int? = null
        private var iconId: Int? = null

        private var showCancelButton: Boolean = false
        private var cancelButtonTextKey: String? = null
        private var cancelButtonAction: (() -> Unit)? = null

        private var checkboxTextKey: String? = null
        private var bottomInfoTextKey: String? = null

        private var showBackButton: Boolean = false
        private var backButtonAction: (() -> Unit)? = null

        private var showCloseButton: Boolean = false

        /**
         * Defaults to a no-op, so a sheet built here always has a non-null onSelected and passes
         * the check in onViewCreated.
         */
        private var onSelected: (Int, Boolean?) -> Unit = { _, _ -> }

        fun setShowCloseButton(showCloseButton: Boolean) = apply { this.showCloseButton = showCloseButton }

        /**
         * Wraps the one-argument callback and drops the checkbox state, so a caller using this
         * setter never receives it.
         */
        fun setOnSelected(onSelected: (Int) -> Unit) = apply {
            this.onSelected = { item, _ -> onSelected(item) }
        }

        /**
         * Each call creates and shows a new sheet under the fixed tag "EvvolorPickerBottomSheet".
         */
        fun show(fragmentManager: FragmentManager) {
            // Copies every Builder field into the private constructor at the moment show is
            // called; later setter calls do not affect a sheet already shown.
            EvvolorPickerBottomSheet(
                titleKey = titleKey,
                pickerData = pickerData,
                confirmButtonTextKey = confirmButtonTextKey,
                analyticsData = analyticsData,
                subtitleKey = subtitleKey,
                extraView = extraView,
                iconId = iconId,
                showCancelButton = showCancelButton,
                cancelButtonTextKey = cancelButtonTextKey,
                cancelButtonAction = cancelButtonAction,
                checkboxTextKey = checkboxTextKey,
                bottomInfoTextKey = bottomInfoTextKey,
                showBackButton = showBackButton,
                backButtonAction = backButtonAction,
                showCloseButton = showCloseButton,
                onSelected = onSelected
            ).show(fragmentManager, "EvvolorPickerBottomSheet")
        }
    }
}
