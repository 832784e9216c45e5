/*
 * Provides the base for onboarding screens that choose one entry from a string list in a
 * NumberPicker. Subclasses call setUiComponents and initPicker once the view exists, then read the
 * chosen index with getValue.
 */
package com.evvolor.app.onboarding.fragments.base

import android.widget.ImageView
import android.widget.NumberPicker
import androidx.annotation.DrawableRes
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.ellipsize
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

abstract class OBBasePickerListFragment : OBBaseFragment(R.layout.ob_pickers_list_layout) {
    override val hasOption: Boolean = false

    /**
     * Every text argument is a dictionary key resolved once at call time. The description view is
     * only shown and filled when fourth is non-null; otherwise it keeps its layout visibility.
     */
    fun setUiComponents(@DrawableRes icon: Int, title: String, subtitle: String, fourth: String?) {
        requireView().findViewById<ImageView>(EvvolorId.ob_picker_top_image).setImageResource(icon)
        requireView().findViewById<DictionaryTextView>(EvvolorId.ob_picker_title).text = Dictionary.get(title)
        requireView().findViewById<DictionaryTextView>(EvvolorId.ob_picker_subtitle).text = Dictionary.get(subtitle)
        if (fourth != null) {
            AppUtils.show(requireView().findViewById<DictionaryTextView>(EvvolorId.ob_picker_description))
            requireView().findViewById<DictionaryTextView>(EvvolorId.ob_picker_description).text = Dictionary.get(fourth)
        }
    }

    /**
     * The range runs from 0 to size minus 1, so five values give 0..4, and an empty list is
     * clamped to a max of 0. A position of 0 or one outside the list leaves the picker's current
     * value as is. Each label is shortened with ellipsize(30) before display.
     */
    fun initPicker(values: List<String>, position: Int) {
        requireView().findViewById<NumberPicker>(EvvolorId.picker).minValue = 0
        requireView().findViewById<NumberPicker>(EvvolorId.picker).maxValue = (values.size - 1).coerceAtLeast(0)
        if (position > 0 && position < values.size) {
            requireView().findViewById<NumberPicker>(EvvolorId.picker).value = position
        }
        val newValues = values.map { it.ellipsize(30) }
        requireView().findViewById<NumberPicker>(EvvolorId.picker).displayedValues = newValues.toTypedArray()
    }

    /**
     * This returns the selected index into the list given to initPicker, not the string itself.
     */
    fun getValue(): Int {
        return requireView().findViewById<NumberPicker>(EvvolorId.picker).value
    }
}
