/*
 * Reports item exposures and presses in a RecyclerView and measures how much of an item is on
 * screen. Callers set segmentName, segmentTag and type first. Each report builds a fresh
 * UiComponentsBuilder for the carousel, list or collection event that type selects, and sends it
 * with the tag. The visibility helpers read the list's current layoutManager on each call, so they
 * follow any later change of manager.
 */
package com.evvolor.app.core.analytics

import android.graphics.Rect
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initCarouselItemExposed
import com.evvolor.analytics.models.uiComponents.initCarouselItemPressed
import com.evvolor.analytics.models.uiComponents.initCollectionItemExposed
import com.evvolor.analytics.models.uiComponents.initCollectionItemPressed
import com.evvolor.analytics.models.uiComponents.initListItemExposed
import com.evvolor.analytics.models.uiComponents.initListItemPressed
import com.evvolor.app.core.analytics.models.SegmentRVType
import kotlin.math.max
import kotlin.math.min

/**
 * While the list has no layoutManager, the visible-position lookups and calculateVisiblePercentage
 * all return 0.
 */
class SegmentRVManager(private val recyclerView: RecyclerView) {
    var segmentName: String = ""
    var segmentTag: ArrayList<String>? = null

    var type: SegmentRVType = SegmentRVType.ListItems

    fun onItemExposed(itemName: String, position: Int, collectionPosition: Int? = null) {
        when (type) {
            SegmentRVType.CarouselItems ->
                UiComponentsBuilder().initCarouselItemExposed(segmentName, itemName, position)
                    .sendReport(segmentTag = segmentTag)

            SegmentRVType.ListItems ->
                UiComponentsBuilder().initListItemExposed(segmentName, itemName, position)
                    .sendReport(segmentTag = segmentTag)

            // collectionPosition defaults to position, so position 3 without it is sent as 3 for
            // both positions. Any other type value sends nothing.
            SegmentRVType.CollectionItems ->
                UiComponentsBuilder().initCollectionItemExposed(
                    segmentName, itemName, collectionPosition ?: position, position,
                ).sendReport(segmentTag = segmentTag)

            else -> {}
        }
    }

    fun onItemPressed(
        itemName: String,
        position: Int,
        searchId: String? = null,
        collectionPosition: Int? = null
    ) {
        when (type) {
            SegmentRVType.CarouselItems ->
                UiComponentsBuilder().initCarouselItemPressed(segmentName, itemName, position)
                    .sendReport(segmentTag = segmentTag)

            // searchId reaches only list and collection presses; carousel presses drop it.
            SegmentRVType.ListItems ->
                UiComponentsBuilder().initListItemPressed(
                    segmentName, itemName, position, searchId = searchId
                ).sendReport(segmentTag = segmentTag)

            SegmentRVType.CollectionItems ->
                UiComponentsBuilder().initCollectionItemPressed(
                    segmentName, itemName, collectionPosition ?: position, position,
                    searchId = searchId
                ).sendReport(segmentTag = segmentTag)

            else -> {}
        }
    }

    // Fraction of the item at itemPos that is on screen; leftPosition bounds horizontal lists
    // on the right, rightMargin bounds vertical lists and grids at the bottom.
    fun calculateVisiblePercentage(
        leftPosition: Int, rightMargin: Int,
        itemPos: Int, isWholeView: Boolean = false
    ): Float {
        val layoutManager = recyclerView.layoutManager
        // An item that is not laid out has no view and gives 0, as do layout managers other than
        // grid and linear.
        layoutManager?.findViewByPosition(itemPos)?.let { view ->
            val screen = Rect()
            // isWholeView measures the part clipped by the screen via getGlobalVisibleRect.
            // Otherwise the view's coordinates in the list are clipped to 0 and to the caller's
            // bound.
            view.getGlobalVisibleRect(screen)
            // GridLayoutManager extends LinearLayoutManager, so it must be matched first. Grids
            // are always measured vertically, whatever their orientation.
            when (layoutManager) {
                is GridLayoutManager -> {
                    // E.g. a grid item with top -50, bottom 150 and height 200 under a rightMargin
                    // of 1000 gives (150 - 0) / 200 = 0.75.
                    return if (isWholeView) screen.height().toFloat() / view.height
                    else (min(view.bottom, rightMargin) - max(view.top, 0))
                        .toFloat() / view.height
                }

                is LinearLayoutManager -> {
                    return if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
                        // E.g. a horizontal item from left 900 to right 1100, width 200, with
                        // leftPosition 1000 gives (1000 - 900) / 200 = 0.5.
                        val result = if (isWholeView) screen.width()
                        else min(view.right, leftPosition) - max(view.left, 0)
                        result.toFloat() / view.width
                    } else {
                        val result = if (isWholeView) screen.height()
                        else min(view.bottom, rightMargin) - max(view.top, 0)
                        result.toFloat() / view.height
                    }
                }
            }
        } ?: return 0f
        return 0f
    }

    fun findFirstVisibleItemPosition(): Int {
        val layoutManager = recyclerView.layoutManager
        // Managers other than grid or linear give 0. With no visible item, the linear lookup
        // returns RecyclerView.NO_POSITION.
        return when (layoutManager) {
            is GridLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            else -> 0
        }
    }

    fun findLastVisibleItemPosition(): Int {
        val layoutManager = recyclerView.layoutManager
        // Mirrors findFirstVisibleItemPosition, including 0 for other manager types.
        return when (layoutManager) {
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> 0
        }
    }
}
