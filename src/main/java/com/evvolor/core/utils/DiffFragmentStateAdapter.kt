/*
 * Base ViewPager2 fragment adapter whose pages come from an AsyncListDiffer. Submitted lists are
 * diffed in the background, and only changed pages are notified. Subclasses read items by
 * position, and the optional listener hears each committed list.
 */
package com.evvolor.core.utils

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter

abstract class DiffFragmentStateAdapter<T>(fragment: Fragment, diffCallback: DiffUtil.ItemCallback<T>, listListener: AsyncListDiffer.ListListener<T>?) : FragmentStateAdapter(fragment) {

    /**
     * The differ reports changes straight to this adapter and swaps its list only after diffing,
     * so item count and getItem follow the last committed list.
     */
    private val differ: AsyncListDiffer<T> = AsyncListDiffer(this, diffCallback)

    init {
        if (listListener != null) {
            differ.addListListener(listListener)
        }
    }

    /**
     * The runnable runs once this list is committed, and a null list clears all pages.
     */
    fun submitList(list: List<T>?, runnable: Runnable? = null) {
        differ.submitList(list, runnable)
    }

    fun getCurrentList(): List<T> {
        return differ.currentList
    }

    protected fun getItem(position: Int): T {
        return differ.currentList[position]
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }
}
