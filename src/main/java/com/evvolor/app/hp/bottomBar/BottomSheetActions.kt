/*
 * Builds a quick-report menu sheet that lists the enabled report types in two rows and, when one
 * is tapped, logs the choice and opens the matching report flow. Each enum entry carries an icon
 * resource, a dictionary text key and an inclusion check. onViewCreated filters the entries by
 * that check and inflates one button per entry, storing the icon resource as the view's tag.
 * onClick maps that tag back to its entry for analytics, then dispatches on the same tag to an
 * opener, so every entry's icon must stay distinct. Each opener shows its next sheet or launches
 * the meal screen, then dismisses this sheet.
 */
package com.evvolor.app.hp.bottomBar

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R
import com.evvolor.app.domains.activity.manual.ManualActivityBottomSheet
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet
import com.evvolor.app.domains.medication.ui.bottomsheet.MedicationQuickReportBottomSheet
import com.evvolor.app.domains.waist.SuccessfulWaistReportBottomSheet
import com.evvolor.app.domains.weight.ReportWeightMenuBottomSheet
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.BgmOpen
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

class BottomSheetActions : AnalyticsBaseBottomSheet(R.layout.bottom_sheet_all), View.OnClickListener {
    /**
     * isIncluded is called each time the view is created, so changes to feature flags or
     * preferences show up the next time the sheet opens. Entries without a check are always
     * listed.
     */
    enum class QuickReportItem(val icon: Int, val textKey: String, val isIncluded: () -> Boolean = { true }) {
        Activity(R.drawable.ic_action_activity, "Quick_menu_activity"),
        Nutrition(R.drawable.ic_action_meal, "Quick_menu_meal"),
        Weight(R.drawable.ic_action_weight, "Quick_menu_weight"),
        Medication(R.drawable.ic_action_medication, "Quick_menu_meds", { MedicationFeatures.getSubFeature("QUICK_REPORT_EDIT", false) }),
        Circumference(R.drawable.ic_log_circumference, "Quick_menu_waist_circumference",
            { evvolorPreferences.getBoolean("CIRCUMFERENCE", false) }),
        Glucose(R.drawable.ic_bgm_tab_colored, "Quick_menu_bgm", { BgmHelpers.BgmOpen() })
    }

    override val bottomSheetName = "progress_track"
    override fun getSegmentTag() = arrayListOf("tab_bar")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // values() keeps declaration order, which becomes the on-screen order.
        val items = QuickReportItem.values().filter { it.isIncluded() }
        // With more than three items the top row holds two and the rest go to the bottom row
        val maxFirstRowItems = if (items.size > 3) 2 else 3

        items.forEachIndexed { index, reportItem ->
            val container = layoutInflater.inflate(R.layout.bottom_sheet_actions_item_layout, null).also {
                // onClick identifies the tapped item only through this tag.
                it.tag = reportItem.icon
                it.setOnClickListener(this)
                it.findViewById<ImageView>(R.id.icon_btn).setImageResource(reportItem.icon)
                it.findViewById<DictionaryTextView>(R.id.textBtn).setTextKey(reportItem.textKey)
            }

            // With five items, indexes 0 and 1 fill the top row and 2 to 4 the bottom row. With
            // three items, all of them go in the top row.
            if (index < maxFirstRowItems) {
                // this.view is read through a safe call, so if the row is not found the button is
                // silently left out.
                val rowLayout: LinearLayout? = this.view?.findViewById(R.id.buttonPanelTop)
                rowLayout?.addView(container)
            } else {
                val rowLayout: LinearLayout? = this.view?.findViewById(R.id.buttonPanelBottom)
                rowLayout?.addView(container)
            }
        }
    }

    private fun openWeight() {
        val bottomSheet = ReportWeightMenuBottomSheet()
        // The next sheet is shown on the activity's fragment manager rather than this sheet's own,
        // and only then is this sheet dismissed. Allowing state loss lets the dismissal go through
        // even after state has been saved.
        bottomSheet.show(requireActivity().supportFragmentManager, "ReportWeight")
        dismissAllowingStateLoss()
    }

    private fun openBgmReport() {
        val bottomSheet = ReportBgmMenuBottomSheet()
        bottomSheet.show(requireActivity().supportFragmentManager, "ReportBgm")
        dismissAllowingStateLoss()
    }

    private fun openActivity() {
        val bottomSheet = ManualActivityBottomSheet()
        bottomSheet.show(requireActivity().supportFragmentManager, "ManualActivity")
        dismissAllowingStateLoss()
    }

    private fun openMeals() {
        // Foodie mode is used when that feature is available, otherwise Manual.
        if (FoodieFeature.isFeatureAvailable()) {
            openReportMealActivity(MealReportMode.Foodie)
        } else {
            openReportMealActivity(MealReportMode.Manual)
        }
    }

    private fun openReportMealActivity(mode: MealReportMode) {
        val intent = NutritionDomainFragment.createReportMealIntent(mode, requireContext())

        (requireActivity() as? HomePageActivity)?.successfulResultLauncher?.launch(intent)
        // If the host is not HomePageActivity or its launcher is null, nothing is launched, but
        // the sheet is still dismissed.
        dismissAllowingStateLoss()
    }

    private fun openMed() {
        val bottomSheet = MedicationQuickReportBottomSheet()
        bottomSheet.show(requireActivity().supportFragmentManager, "MedicationQuickReportBottomSheet")
        dismissAllowingStateLoss()
    }

    private fun openWaist() {
        // This sheet is dismissed only inside the picker callback, so it stays open while a value
        // is being picked.
        BottomSheetHelpers.openBottomSheetCmAndInchPicker(
            requireActivity().supportFragmentManager,
            Dictionary.get("Circumference_picker_title", "Waist"),
            "waist") { valueCircumference ->
            val bottomSheet = SuccessfulWaistReportBottomSheet().apply {
                // Only lastValue from the picker result is passed on, under the key "value".
                arguments = bundleOf("value" to valueCircumference.lastValue)
            }

            bottomSheet.show(requireActivity().supportFragmentManager, "waist")

            dismissAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
        // Analytics run before dispatch. A tag that matches no entry triggers neither.
        QuickReportItem.values().firstOrNull { v?.tag == it.icon }?.let { reportItemPressed(it) }

        when (v?.tag) {
            R.drawable.ic_action_activity -> openActivity()
            R.drawable.ic_action_meal -> openMeals()
            R.drawable.ic_action_weight -> openWeight()
            R.drawable.ic_bgm_tab_colored -> openBgmReport()
            R.drawable.ic_action_medication -> openMed()
            R.drawable.ic_log_circumference -> openWaist()
        }
    }

    private fun reportItemPressed(reportItem: QuickReportItem) {
        // Reports the enum name, the label resolved from the dictionary and the segment tags from
        // getSegmentTag.
        AnalyticsUtils.reportButton(reportItem.name,
            Dictionary.get(reportItem.textKey),
            segmentTag)
    }
}
