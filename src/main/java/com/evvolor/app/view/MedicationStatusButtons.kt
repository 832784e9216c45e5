/*
 * A row of five dose buttons where status decides which ones are visible. A click maps the tapped
 * button to a new status through setStatusAndView, whose assignment runs setViews. Only then is
 * the caller's callback invoked with the alertNeeded flag, so the callback already sees the new
 * status. Buttons react only after the listener setters are called, and calling a setter again
 * replaces its earlier handlers.
 */
package com.evvolor.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id.skipBtn
import com.evvolor.app.R.id.takeBtn
import com.evvolor.app.R.id.takeEditBtn
import com.evvolor.app.R.id.untakeBtn
import com.evvolor.app.R.id.unskipBtn
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.medication.models.MedicationMeasurement.Status

class MedicationStatusButtons @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle : Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private var segmentKey: String? = null
    /**
     * Setting it updates the buttons without invoking any click listener.
     */
    var status: Status = Status.Undefined
        set(newStatus) {
            field = newStatus
            setViews()
        }

    /**
     * A property initializer bypasses the setter, so setViews does not run at construction. The
     * buttons keep their layout visibility until status is first assigned.
     */
    init {
        View.inflate(context, R.layout.medication_status_buttons, this)
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, evvolor.com.widgets.R.styleable.EvvolorSegment, defStyle, 0)
            // Only index 0 of the EvvolorSegment attributes is read. An empty key is ignored,
            // leaving segmentKey null.
            typedArray.getString(0)?.let { key ->
                if (key.isNotEmpty()) {
                    segmentKey = key
                }
            }
            typedArray.recycle()
        }
    }

    fun setOnSkipClickListener(listener: (alertNeeded : Boolean) -> Unit) {
        findViewById<DictionaryButton>(skipBtn).setOnClickListener {
            // This is read before the status changes, so alertNeeded is true only when skipping
            // from Undefined, not when skipping after a take or untake.
            val wasUndefined = status == Status.Undefined
            setStatusAndView(Button.Skip)
            listener.invoke(wasUndefined)
        }

        findViewById<DictionaryButton>(unskipBtn).setOnClickListener {
            setStatusAndView(Button.Unskip)
            listener.invoke(false)
        }
    }

    fun setOnTakeClickListener(listener: (alertNeeded : Boolean) -> Unit) {
        findViewById<DictionaryButton>(takeBtn).setOnClickListener {
            setStatusAndView(Button.Take)
            // Take is shown only in Undefined, and this click always reports true; the edit and
            // untake clicks report false.
            listener.invoke(true)
        }

        findViewById<DictionaryButton>(takeEditBtn).setOnClickListener {
            setStatusAndView(Button.EditTake)
            listener.invoke(false)
        }

        findViewById<DictionaryButton>(untakeBtn).setOnClickListener {
            setStatusAndView(Button.Untake)
            listener.invoke(false)
        }
    }

    /**
     * For example, from Undefined, tapping take gives Taken, which shows skip and untake. Tapping
     * untake then gives Removed, which shows skip and take-edit, and tapping take-edit returns to
     * Taken.
     */
    private fun setStatusAndView(button: Button) {
        status = when (button) {
            Button.Take, Button.EditTake -> Status.Taken
            Button.Untake, Button.Unskip -> Status.Removed
            Button.Skip -> Status.Skipped
        }
    }

    /**
     * Each handled status leaves exactly two buttons visible: take and skip for Undefined, skip
     * and untake for Taken, take-edit and unskip for Skipped, and skip and take-edit for Removed.
     * Any other value leaves visibility unchanged.
     */
    private fun setViews() {
        when (status) {
            Status.Undefined -> {
                AppUtils.show(findViewById<DictionaryButton>(takeBtn))
                AppUtils.show(findViewById<DictionaryButton>(skipBtn))
                AppUtils.hide(findViewById<DictionaryButton>(takeEditBtn))
                AppUtils.hide(findViewById<DictionaryButton>(untakeBtn))
                AppUtils.hide(findViewById<DictionaryButton>(unskipBtn))
            }
            Status.Taken -> {
                AppUtils.hide(findViewById<DictionaryButton>(takeBtn))
                AppUtils.show(findViewById<DictionaryButton>(skipBtn))
                AppUtils.hide(findViewById<DictionaryButton>(takeEditBtn))
                AppUtils.show(findViewById<DictionaryButton>(untakeBtn))
                AppUtils.hide(findViewById<DictionaryButton>(unskipBtn))
            }
            Status.Skipped -> {
                AppUtils.hide(findViewById<DictionaryButton>(takeBtn))
                AppUtils.hide(findViewById<DictionaryButton>(skipBtn))
                AppUtils.show(findViewById<DictionaryButton>(takeEditBtn))
                AppUtils.hide(findViewById<DictionaryButton>(untakeBtn))
                AppUtils.show(findViewById<DictionaryButton>(unskipBtn))
            }
            Status.Removed -> {
                AppUtils.hide(findViewById<DictionaryButton>(takeBtn))
                AppUtils.show(findViewById<DictionaryButton>(skipBtn))
                AppUtils.show(findViewById<DictionaryButton>(takeEditBtn))
                AppUtils.hide(findViewById<DictionaryButton>(untakeBtn))
                AppUtils.hide(findViewById<DictionaryButton>(unskipBtn))
            }
            else -> {
                // Ignore
            }
        }
    }

    /**
     * Keeps the tapped button separate from the resulting status, because two buttons can lead to
     * the same status.
     */
    private enum class Button {
        Take,
        EditTake,
        Untake,
        Skip,
        Unskip
    }
}
