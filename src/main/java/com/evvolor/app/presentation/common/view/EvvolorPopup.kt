/*
 * Base dialog that reports popup analytics: when its view is created it sends a popup-viewed event
 * with the title, description and button list that subclasses override, and it wires the layout's
 * close icon to dismiss and report a button press. Cancelling the dialog sends a popup-dismissed
 * event. Every event uses the segmentName and segmentTag it has as an EvvolorSegmentView.
 */
package com.evvolor.app.presentation.common.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initPopupButtonPressed
import com.evvolor.analytics.models.uiComponents.initPopupDismissed
import com.evvolor.analytics.models.uiComponents.initPopupViewed
import com.evvolor.app.BaseDialogFragment
import com.evvolor.app.R
import evvolor.com.widgets.segment.SegmentVersion
import evvolor.com.widgets.segment.EvvolorSegmentView

@StabilityInferred(parameters = 0)
abstract class EvvolorPopup(layoutId : Int) : BaseDialogFragment(layoutId),
    EvvolorSegmentView {

    /**
     * Read once in onViewCreated for the viewed report, so a subclass must have these values ready
     * before its view is created.
     */
    open var popupDescription: String = ""
    open var popupButtons: List<String> = listOf()
    open var popupTitle: String = ""
    private var segmentVersion: SegmentVersion = SegmentVersion.VERSION2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reportPopupViewed(popupTitle, popupDescription, popupButtons)
        // The layout given to the constructor must contain an ImageView with id close, or this
        // lookup yields null and setting the listener fails.
        val close = requireView().findViewById<ImageView>(R.id.close)
        close.setOnClickListener {
            // Closing by calling dismiss does not trigger onCancel, so the close icon produces
            // only the button event, not a dismissed event.
            dismissAllowingStateLoss()
            reportPopupButton("popup close")
        }
    }

    /**
     * Called when the dialog is cancelled, such as by back press or an outside tap, and not when
     * the code calls dismiss.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        reportPopupDismissed()
    }

    /**
     * Reporta en el evento popup-dismissed
     */
    private fun reportPopupDismissed(){
        UiComponentsBuilder()
            .initPopupDismissed(segmentName = segmentName)
            .sendReport(tag = segmentTag)
    }

    /**
     * Reporta un evento de "popup-button-pressed"
     * @param buttonName nombre del boton presionado
     */
    fun reportPopupButton(buttonName: String) {
        UiComponentsBuilder()
            .initPopupButtonPressed(
                segmentName = segmentName,
                buttonName = buttonName
            ).sendReport(tag = segmentTag)
    }

    /**
     * Reporta en el evento popup-viewed
     * @param title agrego el prop "title"
     * @param description agrego el prop "description"
     * @param buttons agrego el prop "buttons"
     */
    private fun reportPopupViewed(title: String, description: String?, buttons: List<String>?) {
        UiComponentsBuilder()
            .initPopupViewed(
                segmentName = segmentName,
                title = title,
                description = description,
                buttons = buttons
            ).sendReport(tag = segmentTag)
    }
}
