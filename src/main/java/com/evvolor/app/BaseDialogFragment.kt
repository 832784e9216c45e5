/*
 * Supplies a frameless dialog fragment shell that subclasses fill by passing a layout resource.
 * onCreateView inflates a shared frame with a close control and swaps that layout into its
 * ViewStub. onStart then styles the window as transparent, dimmed behind and full width.
 * Cancelling by back press or an outside touch reports a "close_background" button event.
 */
package com.evvolor.app

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewStub
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment

abstract class BaseDialogFragment(@LayoutRes private val layoutRes: Int) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which happens after onCreate;
        // theme 0 keeps the default theme for this style.
        setStyle(
            STYLE_NO_FRAME,
            0
        )
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Segment.reportButton("close_background")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragment = inflater.inflate(R.layout.base_dialog_fragment, container, false)
        // The close control dismisses rather than cancels, so it does not trigger the onCancel
        // report.
        fragment.findViewById<View>(R.id.close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val stub = fragment.findViewById<ViewStub>(R.id.viewStub)
        // The layout resource must be set before inflate, and a ViewStub can be inflated only once
        // per created view.
        stub.layoutResource = layoutRes
        stub.inflate()
        return fragment
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists once the dialog is started, so styling waits for onStart
        // instead of onCreateView.
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // The frameless style turns the dim off; the dim amount needs it on.
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
    }
}
