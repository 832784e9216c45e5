/*
 * Tells DiffUtil how an old and a new list of educational adapter items differ: two entries are
 * the same item when both view type and item name match, and their contents are compared with
 * isContentTheSame.
 */
package com.evvolor.app.educational.content.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * The new list comes first and the old list second, the reverse of the size and compare methods'
 * order.
 */
class EducationalContentDiffUtil(
    private val newList: List<EducationalAdapterItem>,
    private val oldList: List<EducationalAdapterItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return oldItem.viewType == newItem.viewType && oldItem.getItemName() == newItem.getItemName()
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].isContentTheSame(newList[newItemPosition])
}
