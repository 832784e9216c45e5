/*
 * Bottom sheet for searching cravings: typing runs a search, the results fill the list, and
 * tapping a result loads its replacements and moves the shared view model to the replacement
 * stage. The view model is scoped to the parent fragment, so the search results and the current
 * stage are shared with whatever else uses that parent's view model. The results list and the
 * empty-results view both follow the searchResults LiveData.
 */
package com.evvolor.app.presentation.nutrition.view.craving

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.presentation.nutrition.adapter.craving.SearchCravingsAdapter
import com.evvolor.app.presentation.nutrition.viewmodel.craving.CravingsSearchViewModel
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.hideKeyboard
import com.evvolor.app.util.onDone
import com.evvolor.app.util.toVisibility
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.resource.Status
import evvolor.com.widgets.EvvolorImageView

class MealMateSearchFragment : BaseBottomSheetFragment(R.layout.fragment_meal_mate_search) {

    private lateinit var cravingsSearchViewModel: CravingsSearchViewModel

    override fun getScreenName(): String {
        return "Meal Mate Search"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the parent fragment is what lets the stage change below reach outside this
        // sheet; the non-null assertion throws if this sheet is not hosted inside a fragment.
        cravingsSearchViewModel =
            ViewModelProvider(parentFragment!!)[CravingsSearchViewModel::class.java]

        val adapter = SearchCravingsAdapter {
            val pd = EvvolorLoadingDialog(
                requireContext(),
                Dictionary.get("Loading_sending_data"),
            )
            pd.show()
            // Each tap adds a new observer tied to the view lifecycle. The loading dialog is
            // dismissed only on SUCCESS or ERROR, so any other status leaves it showing.
            cravingsSearchViewModel.getReplacements(it).observe(viewLifecycleOwner) { resource ->
                if (resource.status === Status.SUCCESS && !resource.data.isNullOrEmpty()
                ) {
                    pd.dismiss()
                    cravingsSearchViewModel.prepareReplacements(resource.data!!)
                    cravingsSearchViewModel.currentStage.value = CravingsSearchViewModel.Stage.Replacement
                } else if (resource.status === Status.ERROR ||
                    (resource.status === Status.SUCCESS && resource.data.isNullOrEmpty())
                ) {
                    pd.dismiss()
                    ErrorDialog.showInternetConnectionErrorDialog(requireContext())
                }
            }
        }

        view.findViewById<RecyclerView>(R.id.searchCravingsRV).adapter = adapter

        cravingsSearchViewModel.searchResults.observe(viewLifecycleOwner) { searchResult ->
            adapter.submitList(searchResult)
            // The no-results view is shown or hidden depending on whether the submitted list is
            // empty.
            view.findViewById<LinearLayout>(R.id.noResultsView).visibility =
                searchResult.isEmpty().toVisibility()
        }

        val et = view.findViewById<DictionaryEditText>(R.id.etSearch)
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit re-runs the search with the full current text, including when the
                // field is cleared to an empty string.
                cravingsSearchViewModel.search(s.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        et.onDone {

        }
        view.findViewById<EvvolorImageView>(R.id.searchBtn).setOnClickListener {
            // The button only hides the keyboard, because searching already happens as the text
            // changes.
            hideKeyboard()
        }
    }
}
