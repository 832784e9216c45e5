/*
 * Compares an old and a new list of food groups by position for DiffUtil. A group is the same row
 * on full equality, and its content is unchanged when name, selection and items match.
 */
package com.evvolor.app.presentation.nutrition.adapter.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.evvolor.app.presentation.nutrition.model.meal.FoodGroup

/**
 * The constructor takes the new list first and the old list second, so swapped arguments reverse
 * the computed updates.
 */
class FoodGroupDiffUtil(
    private var newList: List<FoodGroup>,
    private var oldList: List<FoodGroup>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition].isContentTheSame(oldList[oldItemPosition])
    }

    companion object {
        /**
         * Only itemName, isSelected and items decide a rebind, each compared with ==.
         */
        private fun FoodGroup.isContentTheSame(oldGroup: FoodGroup): Boolean{
            return itemName == oldGroup.itemName
                    && isSelected == oldGroup.isSelected
                    && items == oldGroup.items
        }
    }
}
