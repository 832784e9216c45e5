/*
 * Lists educational topics from the activity-scoped EducationViewModel and opens a topic screen
 * when one is tapped. The observer maps each Resource status to a screen state. Loading shows
 * placeholder rows with layout frozen, and success unfreezes the list and fills it. An error swaps
 * the list for an error view whose retry fetches the topics again.
 */
package com.evvolor.app.educational.content.view

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.educational.EducationViewModel
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.model.EducationalTopicItem
import com.evvolor.app.educational.util.EducationalUtils
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.resource.Status
import kotlinx.android.synthetic.main.ed_content_library_fragment.*

class EducationalLibraryFragment : AnalyticsFragment(R.layout.ed_content_library_fragment) {

    private lateinit var viewModel: EducationViewModel
    private lateinit var adapter: EducationalAdapter

    override fun getScreenName(): String {
        return "Educational Content"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(activity as ViewModelStoreOwner).get(EducationViewModel::class.java)

        // Every clicked item is treated as an EducationalTopicItem, so the cast throws for any
        // other type.
        val adapter = EducationalAdapter {
            val topic = it as EducationalTopicItem
            onTopicClick(topic.id)
        }
        educationalLibraryRV.adapter = adapter
        educationalLibraryRV.segmentTag = adapter.getSegmentTag()
        this.adapter = adapter
        subscribeToTopics()
    }

    private fun subscribeToTopics() {
        viewModel.getTopics().observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> handleSuccess(it.data)
                Status.LOADING -> handleLoading()
                Status.ERROR -> handleError(it.message)
                else -> {}
            }
        })
    }

    private fun handleError(message: String?) {
        educationalLibraryRV.hide()
        val errorType = EducationalUtils.getErrorType(message)
        errorView.setError(errorType) { viewModel.fetchTopics() }
    }

    private fun handleLoading() {
        educationalLibraryRV.show()
        errorView.hide()
        EducationalUtils.startLoading(adapter, true)
        // This freezes layout and scroll calls while the placeholders show, and only handleSuccess
        // lifts it.
        educationalLibraryRV.suppressLayout(true)
    }

    private fun handleSuccess(list: ArrayList<EducationalTopicItem>?) {
        educationalLibraryRV.show()
        errorView.hide()
        educationalLibraryRV.suppressLayout(false)
        // A null list leaves the rows already in the adapter, while a non-null list is copied
        // before it is handed over.
        list?.let { adapter.update(ArrayList(it)) }
    }

    private fun onTopicClick(topicId: String) {
        // The id is stored in the activity-scoped view model, where the activity's other fragments
        // can read it, before the title key is fetched for the new fragment.
        viewModel.setTopicId(topicId)
        addFragment(activity, EducationalTopicFragment(viewModel.getSelectedTopicTitleKey()))
    }
}
