/*
 * Reports home-page feed items to analytics when they become at least 70% visible inside the
 * page's scroll view. Subscribing first records the feed order from the on-screen layout into
 * items. Each later check measures every item's visible share and updates exposedItems, the set of
 * segment names already reported. Both fields live in one shared object, so exposedItems outlives
 * any single fragment view, and an item is reported again only after it drops below 70% and comes
 * back.
 */
package com.evvolor.app.hp.handler

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.evvolor.app.R
import com.evvolor.app.hp.HomePageFragment
import com.evvolor.app.hp.model.HPFeedItem
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object HPAnalyticsHandler {

    private lateinit var items: List<HPFeedItem>
    private val exposedItems = mutableSetOf<String>()

    /**
     * Waits 1.5 s on the main looper while the page's view lives, then records the feed order and
     * checks exposure once. After that every scroll of homePageNestedScroll checks again.
     */
    fun HomePageFragment.subscribeToFeedItemsExposures(){
        // When this view-scoped coroutine is cancelled, awaitCancellation throws, which runs the
        // finally block and removes the listener.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1_500)
            buildFeedItemsList(this@subscribeToFeedItemsExposures)
            checkVisibilityOfItems(this@subscribeToFeedItemsExposures)
            val scrollView = requireView().findViewById<NestedScrollView>(R.id.homePageNestedScroll)
            val listener = ViewTreeObserver.OnScrollChangedListener {
                checkVisibilityOfItems(this@subscribeToFeedItemsExposures)
            }
            // The window's observer holds the listener; once the view is detached,
            // scrollView.viewTreeObserver is another one, so the one added to is kept.
            val observer = scrollView.viewTreeObserver
            observer.addOnScrollChangedListener(listener)
            try {
                awaitCancellation()
            } finally {
                if (observer.isAlive) observer.removeOnScrollChangedListener(listener)
            }
        }

    }

    /**
     * Feed order is the vertical position of each visible child of the container at call time;
     * hidden or gone children are left out.
     */
    private fun getSortedChildIds(fragment: HomePageFragment): List<Int> {
        val constraintLayout = fragment.requireView().findViewById<ConstraintLayout>(R.id.newHpContainer)
        return constraintLayout.children
            .sortedBy { it.top }
            .filter { it.visibility == View.VISIBLE }
            .map { it.id }
            .toList()
    }

    private fun buildFeedItemsList(fragment: HomePageFragment){
        val childIds = getSortedChildIds(fragment)

        // Children whose id matches no HPFeedItem are dropped, so order indexes count only known
        // feed items.
        items = childIds.mapNotNull { id ->
            HPFeedItem.values().firstOrNull { it.viewId == id }
        }
    }


    private fun checkVisibilityOfItems(fragment: HomePageFragment){
        val root = fragment.view ?: return

        val globalVisibleRect = Rect()
        root.getGlobalVisibleRect(globalVisibleRect)

        if (globalVisibleRect.width() == 0 || globalVisibleRect.height() == 0) {
            return
        }
        // Skipped checks leave exposedItems unchanged, so an item that stayed in view while the
        // page was paused is not reported again on return.
        if (!fragment.isFragmentResumed) {
            return
        }
        for(item in items){
            val view: View = root.findViewById(item.viewId)
            if (getVisiblePercentage(fragment, view) >= 70) {
                if (!exposedItems.contains(item.segmentName) && item.shouldReport) {
                    exposedItems.add(item.segmentName)
                    reportFeedItemExposedEvent(fragment, item)
                }
            } else {
                // Removing the name re-arms the item, so scrolling it back into view reports it
                // again.
                exposedItems.remove(item.segmentName)
            }
        }
    }

    private fun reportFeedItemExposedEvent(fragment: HomePageFragment, item: HPFeedItem) {
        val index = items.indexOf(item).takeIf { it != -1 } ?: 0
        AnalyticsUtils.reportFeedItemExposed(
            name = item.segmentName,
            itemName = item.itemName,
            order = index,
            list = fragment.getSegmentTag()
        )
    }

    private fun getVisiblePercentage(fragment: HomePageFragment, view: View): Int {
        val scrollViewRect = Rect()
        fragment.requireView().findViewById<NestedScrollView>(R.id.homePageNestedScroll)
            .getGlobalVisibleRect(scrollViewRect)
        val viewGlobalRect = Rect()
        view.getGlobalVisibleRect(viewGlobalRect)

        val intersectRect = Rect()
        if (!intersectRect.setIntersect(scrollViewRect, viewGlobalRect)) {
            // No intersection (view is fully outside visible area)
            return 0
        }

        // The share is the part of the view inside the scroll view's visible rect, divided by the
        // view's full area and truncated to an integer. Example: a 1000x400 view with 1000x300
        // visible gives 300000 / 400000 = 75, which passes the 70 threshold.
        val intersectArea = intersectRect.width() * intersectRect.height()
        val viewArea = view.width * view.height
        return if (viewArea > 0) (intersectArea.toDouble() / viewArea * 100).toInt() else 0
    }

}
