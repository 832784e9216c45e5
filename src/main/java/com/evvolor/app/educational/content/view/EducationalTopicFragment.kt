/*
 * A fragment that lists educational content for one topic, whose key is passed as the "topic_key"
 * argument. It shares an activity-scoped EducationViewModel with the rest of the screen. When its
 * view is created, it clears and refetches the topic items, then observes the resulting resource.
 * Each loading, success or error status switches the recycler and error view accordingly. Clicking
 * a view-more item opens an EducationalContentFragment for that content type, and clicking an
 * article reports it as read.
 */
package com.evvolor.app.educational.content.view

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.InternalDomainFragment
import com.evvolor.app.educational.EducationViewModel
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.model.EducationalContentType
import com.evvolor.app.educational.content.model.EducationalItem
import com.evvolor.app.educational.content.model.EducationalTypeListItem
import com.evvolor.app.educational.content.model.ViewMoreItem
import com.evvolor.app.educational.util.EducationalUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.core.resource.Status
import kotlinx.android.synthetic.main.ed_content_topic_fragment.*

internal class EducationalTopicFragment() : InternalDomainFragment(R.layout.ed_content_topic_fragment) {

    // Stores the key in arguments rather than a field, so it survives when the system recreates
    // the fragment through the no-argument constructor.
    constructor(topicKey: String) : this() {
        arguments = Bundle().apply { putString("topic_key", topicKey) }
    }

    // Throws if the arguments or the "topic_key" entry are missing.
    private val topicKey get() = requireArguments().getString("topic_key")!!

    override fun getScreenName() = "Educational Content By Topic"
    override fun getAppScreenName() = topicKey

    private lateinit var viewModel: EducationViewModel
    private lateinit var educationalAdapter: EducationalAdapter

    // Depends on viewModel, which is only assigned in onViewCreated.
    override fun getExtraProperties(): Array<Pair<String, String>> {
        return arrayOf(Pair("topic_id", viewModel.getTopicID()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the selected topic and type title keys are read from the same
        // instance other fragments use.
        viewModel = ViewModelProvider(activity as ViewModelStoreOwner).get(EducationViewModel::class.java)
        // Clearing before the fetch drops any items already held before this fragment's load.
        viewModel.clearTopicItems()
        viewModel.fetchTopicItems()
        // initView must run before the subscription, so educationalAdapter is assigned before any
        // observer callback uses it.
        initView()
        subscribeToTopicItems()
    }

    private fun initView() {
        setTitleKey(viewModel.getSelectedTopicTitleKey())
        val adapter = EducationalAdapter { handleItemClicked(it) }
        rvEducationalTypeItems.adapter = adapter
        educationalAdapter = adapter
    }

    private fun handleItemClicked(item: EducationalAdapterItem) {
        // Item types other than these two are ignored.
        when (item) {
            is ViewMoreItem -> handleViewMore(item.type)
            is EducationalItem -> {
                EducationViewModel.updateReadArticle(item.id)
            }
        }
    }

    private fun subscribeToTopicItems() {
        // Tied to viewLifecycleOwner, so updates stop when the fragment's view is destroyed.
        viewModel.getTopicItems().observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> handleSuccess(resource.data)
                Status.ERROR -> handleError(resource.message)
                Status.LOADING -> handleLoading()
            }
        })
    }

    // A null data payload leaves the adapter contents and the layout suppression from loading
    // unchanged.
    private fun handleSuccess(items: ArrayList<EducationalTypeListItem>?) {
        AppUtils.show(rvEducationalTypeItems)
        AppUtils.hide(errorView)
        items?.let {
            educationalAdapter.update(ArrayList(it))
            rvEducationalTypeItems.scrollToPosition(0)
            // Undoes the suppressLayout(true) set in handleLoading, after the new items are in
            // place and scrolled to the top.
            rvEducationalTypeItems.suppressLayout(false)
        }
    }

    private fun handleLoading() {
        AppUtils.show(rvEducationalTypeItems)
        AppUtils.hide(errorView)
        // The adapter's loading display comes from EducationalUtils. Layout is then frozen until a
        // success arrives.
        EducationalUtils.startLoading(educationalAdapter, false)
        rvEducationalTypeItems.suppressLayout(true)
    }

    // The retry action repeats the initial clear and fetch, so its result flows back through the
    // same observer.
    private fun handleError(message: String?) {
        AppUtils.hide(rvEducationalTypeItems)
        val type = EducationalUtils.getErrorType(message)
        errorView.setError(type) {
            viewModel.clearTopicItems()
            viewModel.fetchTopicItems()
        }
    }

    private fun handleViewMore(type: EducationalContentType) {
        viewModel.onViewMore(type)
        // Built after onViewMore(type), joining the topic and type title keys with a dash; for
        // example, "T" and "V" give "T-V".
        val viewMoreFrgmtTag = "${viewModel.getSelectedTopicTitleKey()}-${viewModel.getSelectedTypeTitleKey()}"
        addFragment(activity, EducationalContentFragment(viewMoreFrgmtTag))
    }

    // Returns an empty title; the visible title is set through setTitleKey in initView instead.
    override fun getTitle(): String {
        return ""
    }
}
