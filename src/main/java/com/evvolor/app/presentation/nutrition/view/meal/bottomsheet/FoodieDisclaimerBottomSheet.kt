/*
 * Shows a read-only Foodie disclaimer in a bottom sheet that has a close button. The binding is
 * inflated in onCreateView and used by initView, which runs from onViewCreated. initView fills
 * three text sections from numbered dictionary keys through the view model's parseText.
 */
package com.evvolor.app.presentation.nutrition.view.meal.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.databinding.FoodieDisclaimerBottomSheetBinding
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.nutrition.viewmodel.meal.FoodieDisclaimerViewModel
import java.util.ArrayList

class FoodieDisclaimerBottomSheet : AnalyticsBaseBottomSheet(R.layout.foodie_disclaimer_bottom_sheet) {

    // Hooks & Variables
    private val viewModel: FoodieDisclaimerViewModel = FoodieDisclaimerViewModel()
    override fun getSegmentTag(): ArrayList<String> = FoodieFeature.segmentTag
    private var _binding: FoodieDisclaimerBottomSheetBinding? = null
    override val bottomSheetName = "disclaimer sheet"

    // view binding
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The container supplies layout parameters only. The root is not attached here, because
        // the fragment returns it.
        _binding = FoodieDisclaimerBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    // lifecycle hooks
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // region Initialization
    private fun initView() {
        with(binding) {
            close.setOnClickListener { dismiss() }
            // The keys follow a numbered pattern from 0 to 2, one for each text section in the
            // layout.
            disclaimerSection0.text = viewModel.parseText("Foodie_disclaimer_tooltip_section_0")
            disclaimerSection1.text = viewModel.parseText("Foodie_disclaimer_tooltip_section_1")
            disclaimerSection2.text = viewModel.parseText("Foodie_disclaimer_tooltip_section_2")
        }
    }

    //endregion
}
