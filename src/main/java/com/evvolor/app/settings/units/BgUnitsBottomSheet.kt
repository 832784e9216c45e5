/*
 * Runs a bottom sheet for Bg unit and range settings as a small state machine. The sheet and its
 * menu child share one BgmSettingsViewModel, and the view model's stages LiveData chooses which
 * child fragment fills the container. The menu shows the saved unit and range, and a tap on either
 * moves to its picker stage. Each picker writes its choice back to the view model and returns to
 * Menu. Save calls saveChanges and moves to Exit, which closes the sheet.
 */
package com.evvolor.app.settings.units

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.view.BottomSheetPickerFragment
import com.evvolor.bgm.BgmHelpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.utils.GreaterThenZeroOr

class BgUnitsBottomSheet : BaseBottomSheet() {

    lateinit var bgmSettingsViewModel: BgmSettingsViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val topBackBtn = view.findViewById<View>(R.id.topBackBtn)

        // Scoped to this sheet, so a child that asks its parent fragment for BgmSettingsViewModel
        // gets this same instance.
        bgmSettingsViewModel = ViewModelProvider(this).get(BgmSettingsViewModel::class.java)

        topBackBtn?.setOnClickListener {
            bgmSettingsViewModel.stages.value = Stage.Menu
        }

        // Observing with the view lifecycle means a recreated view receives the current stage
        // again and rebuilds the matching child; the back button is shown for every stage except
        // Menu.
        bgmSettingsViewModel.stages.observe(viewLifecycleOwner) { nextStage ->
            topBackBtn?.show()

            val fragment = when (nextStage) {
                Stage.Menu -> {
                    topBackBtn?.hide()
                    BgmSettingsMenuFragment()
                }
                Stage.BgUnits -> {
                    // Stored units start at 1 and picker indexes start at 0: a saved unit of 2
                    // opens at index 1, the second label, and when GreaterThenZeroOr() gives null
                    // the unit falls back to 1, index 0; the handler adds 1 back.
                    val selectedUnitIndex = (bgmSettingsViewModel.savedUnit.value.GreaterThenZeroOr() ?: 1) - 1
                    val values = listOf(Dictionary.get("Mgdl_label"), Dictionary.get("Mmol_label"))
                    BottomSheetPickerFragment(
                        screen = "",
                        title = "Bg Units",
                        list = values,
                        start = selectedUnitIndex,
                        selected = {
                            val selectedUnitValue = it + 1
                            bgmSettingsViewModel.savedUnit.value = selectedUnitValue
                            bgmSettingsViewModel.stages.value = Stage.Menu
                        })
                }
                Stage.BgRange -> {
                    // The range picker stores the raw picker index with no offset, over the list
                    // that getRangesForUnit returns.
                    val selectedUnitIndex = bgmSettingsViewModel.savedRangeIndex.value
                    val values = bgmSettingsViewModel.getRangesForUnit()
                    BottomSheetPickerFragment(
                        screen = "",
                        title = "Bg Units",
                        list = values,
                        start = selectedUnitIndex,
                        selected = {
                            bgmSettingsViewModel.savedRangeIndex.value = it
                            bgmSettingsViewModel.stages.value = Stage.Menu
                        })
                }
                // Returns null, so replaceFragment commits no transaction and calls
                // dismissAllowingStateLoss instead.
                Stage.Exit -> {
                    dismiss()
                    null
                }
            }

            replaceFragment(fragment)
        }

    }

    /**
     * Swaps the child in fragment_container through childFragmentManager; a null fragment ends the
     * flow.
     */
    private fun replaceFragment(fragment: Fragment?) {
        if (fragment == null) {
            dismissAllowingStateLoss()
            return
        }

        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    enum class Stage {
        Menu,
        BgUnits,
        BgRange,
        Exit
    }

    class BgmSettingsMenuFragment : AnalyticsFragment(R.layout.bottom_sheet_units_bg_menu_fragment) {
        private lateinit var bgmSettingsViewModel: BgmSettingsViewModel

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)


            // parentFragment must be the BgUnitsBottomSheet for both to share one view model; with
            // no parent fragment the !! throws.
            bgmSettingsViewModel =
                ViewModelProvider(parentFragment!!).get(BgmSettingsViewModel::class.java)

            bgmSettingsViewModel.selectedRange.observe(viewLifecycleOwner) {
                val et = requireView().findViewById<DictionaryEditText>(R.id.rangeET)
                et.setText(bgmSettingsViewModel.createLabelFromRange(it))
            }

            bgmSettingsViewModel.savedUnit.observe(viewLifecycleOwner) {
                val et = requireView().findViewById<DictionaryEditText>(R.id.unitET)
                // The result of comparing savedUnit with BgmHelpers.MGDL chooses which label is
                // shown.
                et.setText(
                    BgmHelpers.getBgmLabel(
                        it == BgmHelpers.MGDL
                    )
                )
            }

            requireView().findViewById<DictionaryEditText>(R.id.rangeET).setOnClickListener {
                bgmSettingsViewModel.stages.value = Stage.BgRange
            }

            requireView().findViewById<DictionaryEditText>(R.id.unitET).setOnClickListener {
                bgmSettingsViewModel.stages.value = Stage.BgUnits
            }

            requireView().findViewById<DictionaryButton>(R.id.saveSettings).setOnClickListener {
                // saveChanges runs before the stage moves to Exit and the sheet is dismissed.
                bgmSettingsViewModel.saveChanges()
                bgmSettingsViewModel.stages.value = Stage.Exit
            }

        }

        override fun getScreenName() = ""
    }

}
