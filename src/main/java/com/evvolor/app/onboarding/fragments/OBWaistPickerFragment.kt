/*
 * Onboarding step for reporting waist circumference. It extends the shared picker base with the
 * waist picker type and sets up the title, confirm button and later button once the view exists.
 * On save it stores the picked metric value with the current time through WaistReportViewModel.
 * The title can end in a tappable question-mark image that opens the waist tip in a bottom sheet.
 */
package com.evvolor.app.onboarding.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.domains.activity.TipBottomSheet
import com.evvolor.app.domains.waist.WaistReportViewModel
import com.evvolor.app.features.CircumferenceFeature
import com.evvolor.app.onboarding.fragments.base.OBBasePickerFragment
import com.evvolor.app.tips.DomainTips
import com.evvolor.app.tips.waist
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.weightlib.model.MeasureWaist
import java.util.Calendar

class OBWaistPickerFragment : OBBasePickerFragment(PickerType.Waist) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /************************
     * Initialize Views     *
     ***********************/

    private fun initViews() {
        val subtitle = ""

        setUiComponents(R.drawable.ic_ob_width_icon, subtitle)

        requireView().findViewById<DictionaryTextView>(EvvolorId.ob_picker_title).apply {
            // The title text comes from setInfoImageForText and may end in a clickable image.
            // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
            // highlight keeps the tapped span from being shaded.
            text = setInfoImageForText(Dictionary.get("OB_report_circumference_title"))
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
            maxLines = 3
            setAutoSizeTextTypeUniformWithConfiguration(18, 52, 1, TypedValue.COMPLEX_UNIT_SP)

        }

        requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn).apply {
            setText(Dictionary.get("OB_report_circumference_button"))
            setOnClickListener {
                nextSelected()
            }
        }

        requireView().findViewById<DictionaryButton>(EvvolorId.optionalBtn).apply {
            AppUtils.show(this)
            setTextKey("OB_report_later_button")
            // The later button passes save = false, while the confirm button uses nextSelected's
            // default.
            setOnClickListener { nextSelected(save = false) }
        }

    }

    override fun save() {
        super.save()

        // The value is read in metric whatever unit the picker shows. It is dated with the current
        // device time in the server long date format.
        val value = pickerByUnitView.getPickerValueInMetric()
        val formatter = Utils.longDateFormatterServer
        val date = formatter.format(Calendar.getInstance().time)
        WaistReportViewModel.saveWaistReport(MeasureWaist(value, date), true)
    }

    private fun setInfoImageForText(string: String): SpannableString {
        // When this sub-feature returns true, the title is returned as plain text with no image or
        // click target.
        if (CircumferenceFeature.getSubFeature("OB_CIRCUMFERENCE_IMAGE")) {
            return SpannableString(string)
        }

        // Two spaces are appended: the first separates the image from the text, and the last is
        // replaced by the image and carries the click span. For a 5-character title the string has
        // length 7, so both spans cover index 6 to 7.
        val temp = SpannableString("$string  ")
        val imageSpan = ImageSpan(requireContext(), R.drawable.q_mark_icon, ImageSpan.ALIGN_BASELINE)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                DomainTips.waist().let {
                    Segment.reportButton(it.segmentBtn)
                    TipBottomSheet(it).show(childFragmentManager, it.segmentBtn)
                }
            }
        }
        temp.setSpan(imageSpan, temp.length - 1, temp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        temp.setSpan(clickableSpan, temp.length - 1, temp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return temp
    }

    override fun getAppScreenName() = "Report waist"

}
