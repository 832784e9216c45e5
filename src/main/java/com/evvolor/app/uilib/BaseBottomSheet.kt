package com.evvolor.app.uilib

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.transition.Fade
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evvolor.core.utils.iflet

/**
 * Base class for bottom sheet fragments.
 */
abstract class BaseBottomSheet(private val layoutRes: Int = R.layout.base_bottom_sheet) : BottomSheetDialogFragment() {

    /**
     * Listener that will be called when the bottom sheet is dismissed.
     */
    var onDismissListener: ((Any?) -> Unit)? = null

    /**
     * Forces the bottom sheet to full screen.
     */
    open val forceFullScreen = false

    /**
     * Back button of the main bottom sheet.
     */
    var baseBackBtn : View? = null
        /**
         * Assigned only in onViewCreated. It is null before the view exists, or when the layout
         * has no topBackBtn.
         */
        private set

    /**
     * Close button of the main bottom sheet.
     */
    protected var baseCloseBtn : View? = null
        private set

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The listener always receives null from this path.
        onDismissListener?.invoke(null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)

        // Apply full height once the dialog is shown
        dialog.setOnShowListener { dialogInterface ->

            val d = dialogInterface as BottomSheetDialog

            // forceFullScreen is read when the dialog is shown, so a subclass override is already
            // in effect by then.
            if (forceFullScreen) {
                setupFullHeight(d)
            }
        }

        return dialog
    }

    /**
     * Forces height to full screen.
     */
    private fun setupFullHeight(bottomSheet: BottomSheetDialog) {
        // The !! throws if the dialog has no design_bottom_sheet container.
        val layout = bottomSheet.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(layout)
        val layoutParams = layout.layoutParams
        // getWindowHeight casts context to Activity, so this must run while the fragment is
        // attached to an Activity.
        val windowHeight = getWindowHeight()
        // Height is the display height in pixels, e.g. 2340 on a 1080x2340 display. The sheet is
        // then expanded so it opens at that height.
        layoutParams?.height = windowHeight
        layout.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Get the device height
     */
    private fun getWindowHeight(): Int {
        // Calculate window height for fullscreen use
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The close button is optional. Without R.id.close in the layout, baseCloseBtn stays null.
        // Dismissal is allowed even after state has been saved.
        baseCloseBtn = view.findViewById<View?>(R.id.close)?.also { it.setOnClickListener { dismissAllowingStateLoss() } }
        baseBackBtn = view.findViewById(R.id.topBackBtn)
    }

    /**
     * The sheet opens expanded and cannot be dragged, so it can only be dismissed through code or
     * the dialog's other dismiss paths.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        val d = dialog as BottomSheetDialog // Use BottomSheetDialog

        // Disable dragging
        d.behavior.isDraggable = false
        d.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Switch view to a new fragment in the base bottom sheet.
     */
    open fun replaceFragment(appSimpleBottomSheetFragment: BaseBottomSheetFragment?, sharedElement: Boolean = false) {

        if (appSimpleBottomSheetFragment != null) {

            iflet(sharedElement) {

                appSimpleBottomSheetFragment.enterTransition = Fade()
                appSimpleBottomSheetFragment.exitTransition = Fade()
            }

            // layoutRes must contain R.id.fragment_container. replace removes whatever fragment is
            // there, and commit runs asynchronously. A null fragment does nothing.
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, appSimpleBottomSheetFragment).commit()
        }
    }
}
