/*
 * Shows one of four unit pickers inside the shared picker layout, with the constructor's
 * PickerType choosing the concrete picker view. That view is built in onViewCreated after the base
 * class has inflated the picker layout, and it is added to pickerLayout. Subclasses call
 * setUiComponents after the view exists to set the top icon and the title.
 */
package com.evvolor.app.onboarding.fragments.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.view.pickers.HeightPicker
import com.evvolor.app.view.pickers.PickerByUnitView
import com.evvolor.app.view.pickers.WaistPicker
import com.evvolor.app.view.pickers.WeightGoalPicker
import com.evvolor.app.view.pickers.WeightPicker
import com.evvolor.core.dictionary.DictionaryTextView

abstract class OBBasePickerFragment(
    private val pickerType: PickerType
) : OBBaseFragment(R.layout.ob_pickers_layout) {
    /**
     * Reading this before onViewCreated throws. After a view is recreated, it points to a fresh
     * picker instance.
     */
    lateinit var pickerByUnitView: PickerByUnitView
    /**
     * Setting this to false hides the optional button in the base onViewCreated.
     */
    override val hasOption: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is rebuilt on every view creation.
        pickerByUnitView = when (pickerType) {
            PickerType.Height -> HeightPicker(requireContext())
            PickerType.Weight -> WeightPicker(requireContext())
            PickerType.WeightGoal -> WeightGoalPicker(requireContext())
            PickerType.Waist -> WaistPicker(requireContext())
        }
        requireView().findViewById<FrameLayout>(EvvolorId.pickerLayout).addView(pickerByUnitView)
    }

    /**
     * This must run after view creation. title is passed as a dictionary key through setTextKey,
     * not as display text.
     */
    fun setUiComponents(@DrawableRes icon: Int, title: String) {
        requireView().findViewById<ImageView>(EvvolorId.ob_picker_top_image).setImageResource(icon)
        requireView().findViewById<DictionaryTextView>(EvvolorId.ob_picker_title).setTextKey(title)
    }

    enum class PickerType {
        Weight, Height, WeightGoal, Waist
    }
}
