/*
 * Shows the paged list of educational items for one type within a topic, backed by an
 * activity-scoped EducationViewModel. The adapter is built first, then the first page is
 * requested, and a PaginationManager on the RecyclerView asks the view model for further pages.
 * After each successful emission the pager is reset, and it is marked as being on its last page
 * once the view model reports nothing more to fetch. A scroll listener slides a back-to-top button
 * in or out only when its show/hide state flips.
 */
package com.evvolor.app.educational.content.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.InternalDomainFragment
import com.evvolor.app.educational.EducationViewModel
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.model.EducationalFooterItem
import com.evvolor.app.educational.content.model.EducationalItem
import com.evvolor.app.educational.util.EducationalUtils
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.util.pagination.PaginationManager
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import kotlinx.android.synthetic.main.ed_content_fragment.*

class EducationalContentFragment() : InternalDomainFragment(R.layout.ed_content_fragment) {

    // The key goes into the arguments Bundle rather than a field, so it survives the fragment
    // being recreated through the no-argument constructor.
    constructor(topicToTypeKey: String) : this() {
        arguments = Bundle().apply { putString("topic_to_type_key", topicToTypeKey) }
    }

    // This reads the key back on every access, and the !! throws a NullPointerException if the
    // fragment was built without it.
    private val topicToTypeKey get() = requireArguments().getString("topic_to_type_key")!!

    // Because it is scoped to the activity, this EducationViewModel, with its selected topic and
    // type, is shared with the activity's other fragments.
    val viewModel: EducationViewModel by lazy { ViewModelProvider(activity as ViewModelStoreOwner).get(EducationViewModel::class.java) }

    private lateinit var educationalAdapter: EducationalAdapter

    override fun getAppScreenName(): String {
        return topicToTypeKey
    }

    override fun getExtraProperties(): Array<Pair<String, String>> {
        return arrayOf(Pair("type", viewModel.getSelectedType()), Pair("topic_id", viewModel.getTopicID()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView has to run before the observer is registered, because the observer writes to
        // the lateinit adapter that initView creates.
        initView()
        viewModel.fetchViewMore()

        val paginationManager = PaginationManager(
            6, rvEducationalItems
        ) { viewModel.fetchViewMore() }

        // Each success resets the pager for the next page, and when canFetchMore is false the
        // pager is told it has reached the last page so scrolling stops requesting more.
        subscribeToItems {
            paginationManager.reset()
            if (!viewModel.canFetchMore()) {
                paginationManager.setLastPage()
            }
        }
    }

    // Only a loading emission with no data yet shows the adapter's loading state. Any other
    // emission carrying data replaces the list with a copy, even a loading or error one, but only
    // SUCCESS calls onSuccessFinish. Other emissions with null data change nothing.
    private fun subscribeToItems(onSuccessFinish: () -> Unit) {
        viewModel.getSeeMoreItems().observe(
            viewLifecycleOwner,
            Observer { resource: Resource<ArrayList<EducationalAdapterItem>> ->
                if (resource.status == Status.LOADING && resource.data == null) {
                    EducationalUtils.startLoading(educationalAdapter, false)
                } else {
                    resource.data?.let { items ->
                        educationalAdapter.update(ArrayList(items))
                        if (resource.status == Status.SUCCESS) {
                            onSuccessFinish()
                        }
                    }
                }
            }
        )
    }

    override fun getScreenName(): String {
        return "Educational Content By Type"
    }

    override fun getTitle(): String {
        return ""
    }

    private fun initView() {
        setTitleKey(viewModel.getSelectedTypeTitleKey())
        initBackToTopButton()

        // A click on the footer loads the next page. Every other item is cast to EducationalItem
        // and its id is marked as read, so any other item type would make the cast throw.
        val educationalAdapter = EducationalAdapter {
            when (it) {
                is EducationalFooterItem -> viewModel.fetchViewMore()
                else -> EducationViewModel.updateReadArticle((it as EducationalItem).id)
            }
        }

        with(rvEducationalItems) {
            adapter = educationalAdapter
            segmentTag = educationalAdapter.getSegmentTag()
            segmentCollectionRow = 0
        }
        this.educationalAdapter = educationalAdapter
    }

    private fun initBackToTopButton() {
        backToTopButton.setOnClickListener { rvEducationalItems.smoothScrollToPosition(0) }
        rvEducationalItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // This holds the last reported state so that onScroll runs only on a change. Scrolling
            // the first position from 3 to 5 calls it once with true, and scrolling on to 8 calls
            // nothing.
            private var isListenerTriggered = false

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as? GridLayoutManager

                layoutManager?.let {

                    val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // The button shows once the list is scrolled past its first five items
                    val shouldShowFloatingButton = firstItemPosition >= 5

                    if (shouldShowFloatingButton != isListenerTriggered) {
                        isListenerTriggered = shouldShowFloatingButton
                        onScroll(shouldShowFloatingButton)
                    }
                }
            }
        })
    }

    // To show the button, it is made visible and then slides from the button_translation_y offset
    // to 0 over 350 ms. To hide it, it slides back to that offset and is hidden only when the
    // animation ends. The visibility checks stop a repeated request from restarting the animation.
    private fun onScroll(shouldShowFloatingButton: Boolean) {
        val translationY = resources.getDimensionPixelSize(R.dimen.button_translation_y).toFloat()
        if (shouldShowFloatingButton && backToTopButton.visibility == View.GONE) {
            backToTopButton.show()

            val anim = ObjectAnimator.ofFloat(backToTopButton, "translationY", translationY, 0f)
            anim.duration = 350
            anim.start()
        } else {
            if (!shouldShowFloatingButton && backToTopButton.visibility == View.VISIBLE) {
                val animation = ObjectAnimator.ofFloat(backToTopButton, "translationY", 0f, translationY)
                animation.duration = 350
                animation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                        // Method is unused
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        backToTopButton.hide()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        // Method is unused
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // Method is unused
                    }
                })
                animation.start()
            }
        }
    }
}
