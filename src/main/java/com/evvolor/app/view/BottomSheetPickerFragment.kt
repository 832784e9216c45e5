/*
 * A fragment that shows a number picker over the string forms of list's items and reports the
 * chosen index through selected when confirm is tapped. onViewCreated reports a focus event to
 * Segment when pickerName is given, and it can inflate a header layout into a stub and attach the
 * back action. It also sets the title and the cancel visibility, then sets the picker's range, its
 * starting value and its shortened display texts. The analytics screen name is the screen
 * argument.
 */
package com.evvolor.app.view

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.presentation.common.view.EvvolorPicker
import com.evvolor.app.util.ellipsize
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

class BottomSheetPickerFragment(
    private val screen: String,
    private val title: String? = null,
    private val header: Int? = null,
    private val list: List<*>,
    private val start: Int? = 0,
    private val pickerName: String? = null,
    private val showCancel: Boolean = false,
    private val action: (() -> Unit)? = null,
    private val selected: (Int) -> Unit
) : AnalyticsFragment(R.layout.bottom_sheet_picker) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pickerName?.let {
            Segment.reportDropdownFocused(it)
        }

        // header is a layout resource inflated into the headerSpace stub, and backAction is looked
        // up only after that inflation.
        header?.let { headerResId ->
            requireView().findViewById<ViewStub>(EvvolorId.headerSpace).layoutResource = headerResId
            requireView().findViewById<ViewStub>(EvvolorId.headerSpace).inflate()
            action?.let {
                requireView().findViewById<ImageView>(EvvolorId.backAction).setOnClickListener {
                    action.invoke()
                }
            }
        }

        title?.let {
            view.findViewById<DictionaryTextView>(EvvolorId.title).text = it
        }

        requireView().findViewById<DictionaryButton>(EvvolorId.cancelBtn).visibility =
            if (showCancel) View.VISIBLE else View.GONE
        // The callback receives the picker's index rather than the item, so callers index back
        // into their own list.
        requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn).setOnClickListener {
            pickerName?.let { name ->
                Segment.reportDropdownAltered(name)
            }
            selected(requireView().findViewById<EvvolorPicker>(EvvolorId.picker).value)
        }

        val pickerValues = list.map { item ->
            item.toString()
        }.toTypedArray()

        requireView().findViewById<EvvolorPicker>(EvvolorId.picker).apply {
            minValue = 0
            // With 5 items the range is 0 to 4, one index per entry of pickerValues.
            maxValue = pickerValues.size - 1
        }

        // A null start becomes -1 here and leaves the picker at its current value; the default
        // start of 0 selects the first item.
        if ((start ?: -1) >= 0) {
            requireView().findViewById<EvvolorPicker>(EvvolorId.picker).value = start ?: 0
        }

        // Each entry is passed through ellipsize with 30, and the array keeps one text per index
        // in the range set above.
        val ellipsizedValues = pickerValues.map { value ->
            ellipsize(value, 30)
        }.toTypedArray()
        requireView().findViewById<EvvolorPicker>(EvvolorId.picker).displayedValues = ellipsizedValues
    }

    override fun getScreenName(): String {
        return screen
    }
}
