package com.evvolor.app.util.pagination

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PaginationManager(
    private val pageSize: Int,
    private val recyclerView: RecyclerView,
    private val onLoadMore: () -> Unit
) : RecyclerView.OnScrollListener() {
    private var isLastPage = false
    private var isPending = false

    init {
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView.addOnScrollListener(this)
    }

    fun reset() {
        isPending = false
    }
    fun setLastPage() {
        isLastPage = true
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()

        if (!isLastPage && !isPending) {
            // Loads only when the last visible item reaches the end of the list and at least a full page is
            // loaded. A list shorter than one page never triggers it, and -1 means no item is visible.
            if ((visibleItemCount + firstVisibleItemIndex >= totalItemCount) && (firstVisibleItemIndex >= 0) && (totalItemCount >= pageSize)) {
                onLoadMore()
                // Blocks further calls while this load is outstanding, until reset() clears it.
                isPending = true
            }
        }
    }
}
