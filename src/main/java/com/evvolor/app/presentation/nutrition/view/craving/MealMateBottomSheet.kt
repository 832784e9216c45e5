/*
 * Hosts the meal mate flow in a bottom sheet. It swaps between a search fragment and a replacement
 * fragment as the view model's current stage changes, and dismisses itself when the stage reaches
 * Done. The view model is scoped to this sheet, so any child fragment that fetches it through its
 * parent fragment gets the same instance. Stage changes made by such a child then drive the
 * observer here.
 */
package com.evvolor.app.presentation.nutrition.view.craving

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.nutrition.viewmodel.craving.CravingsSearchViewModel
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import kotlin.NoWhenBranchMatchedException

@StabilityInferred(parameters = 0)
class MealMateBottomSheet : BaseBottomSheet() {
    private lateinit var cravingsSearchViewModel: CravingsSearchViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topBackBtn = view.findViewById<View>(R.id.topBackBtn)
        // Scoped to this sheet rather than the activity, so the flow's state lasts only as long as
        // the sheet.
        cravingsSearchViewModel = ViewModelProvider(this)[CravingsSearchViewModel::class.java]

        // Both fragments are created once per view and reused on every stage change, so going back
        // to Search shows the same search instance.
        val searchFragment = MealMateSearchFragment()
        val replacementFragment = MealMateReplacementFragment()

        cravingsSearchViewModel.currentStage.observe(viewLifecycleOwner, Observer {
            val fragment = when (it) {
                CravingsSearchViewModel.Stage.Search -> {
                    topBackBtn.hide()
                    searchFragment
                }
                CravingsSearchViewModel.Stage.Replacement -> {
                    topBackBtn.show()

                    // Set again on each entry to Replacement. The back button returns to Search
                    // only by writing the stage, which re-enters this observer.
                    topBackBtn.setOnClickListener {
                        cravingsSearchViewModel.currentStage.value = CravingsSearchViewModel.Stage.Search
                    }

                    replacementFragment
                }
                CravingsSearchViewModel.Stage.Done -> {
                    // Done closes the sheet; no fragment is chosen for this stage.
                    dismiss()
                    null
                }
                else -> throw NoWhenBranchMatchedException()
            }
            replaceFragment(fragment, true)
        })
    }
}
