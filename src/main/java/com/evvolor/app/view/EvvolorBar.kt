/*
 * Shows a short-lived Balloon popup with a check icon and a message looked up from Dictionary,
 * then reports an analytics exposure event for it. Callers pass either the raw fields or a
 * prebuilt EvvolorBarSegmentItem. Both routes end in the segment overload, which resolves the
 * text, picks an anchor, shows the popup and sends the report.
 */
package com.evvolor.app.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.IconGravity
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initSnackBarExposed
import com.evvolor.core.dictionary.Dictionary

object EvvolorBar {

    fun show(activity: Activity, textKey: String, name: String, itemName: String?, tag: ArrayList<String>?) {
        show(activity, EvvolorBarSegmentItem(textKey, name, itemName, tag))
    }

    /**
     * With no view given, the popup anchors to the activity's content root. The same resolved text
     * is both shown and reported.
     */
    fun show(activity: Activity, segment: EvvolorBarSegmentItem, view: View? = null) {
        val text: String = Dictionary.get(segment.textKey)
        val viewToUse: View = if (view == null) {
            activity.findViewById(android.R.id.content)
        } else {
            view
        }

        Balloon.Builder(activity).apply {
            setAutoDismissDuration(2500L)
            setBalloonAnimation(BalloonAnimation.FADE)
            setBackgroundColorResource(R.color.primary_2_5)
            setWidthRatio(0.95f)
            setCornerRadius(15f)
            setTextGravity(Gravity.CENTER_VERTICAL)
            setPadding(20)
            setText(text)
            setIsVisibleArrow(false)
            // Click, outside-touch and overlay dismissal are all turned off, so the 2500 ms
            // auto-dismiss is the only way this popup closes.
            setDismissWhenClicked(false)
            setDismissWhenTouchOutside(false)
            setDismissWhenOverlayClicked(false)
            setIsVisibleOverlay(false)
            setTextSize(16f)
            // The typeface is set only when the font resolves to non-null; otherwise Balloon's
            // default typeface stays.
            ResourcesCompat.getFont(activity, R.font.semibold)?.let {
                setTextTypeface(it)
            }
            setIconGravity(IconGravity.END)
            setIconDrawableResource(R.drawable.ic_check_blue)
        }.build().showAlignTop(viewToUse, 0, -50)

        UiComponentsBuilder()
            .initSnackBarExposed(segment.name, text, segment.textKey, segment.itemName)
            .sendReport(null, segment.tag)
    }
}
