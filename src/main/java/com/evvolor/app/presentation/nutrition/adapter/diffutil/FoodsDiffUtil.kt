/*
 * Provides a position-based DiffUtil callback for lists of Food and the shared rule for when two
 * foods show the same content. Items match on full equality. Contents are checked field by field
 * through Food.isContentTheSame, which ends with a nutrient-by-nutrient check of the serving.
 * FoodDiffCallback also calls that public extension.
 */
package com.evvolor.app.presentation.nutrition.adapter.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Serving

/**
 * As in the group differ, the new list comes first in the constructor.
 */
class FoodsDiffUtil(private var newList: List<Food>, private var oldList: List<Food>) : DiffUtil.Callback() {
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
         * Returns true only when every listed field and the serving match; fields of Food not
         * named here never count as a content change.
         */
        fun Food.isContentTheSame(food: Food): Boolean{
            return foodId == food.foodId
                    && foodName == food.foodName
                    && shownLocalizedFoodName == food.shownLocalizedFoodName
                    && foodType == food.foodType
                    && foodLabel == food.foodLabel
                    && isSelected == food.isSelected
                    && selectedServingId == food.selectedServingId
                    && servingSize == food.servingSize
                    && taxonomyNodeId == food.taxonomyNodeId
                    && serving.isContentTheSame(food.serving)
        }

        /**
         * Handles nullable servings: a safe call on null yields null, so two null servings are
         * equal, and a null serving also equals one whose checked fields are all null.
         */
        private fun Serving?.isContentTheSame(oldServing: Serving?): Boolean {
            // Each check returns at the first mismatch; for example, equal calories but different
            // sodium passes the earlier checks and returns false at sodium.
            if (this?.calories != oldServing?.calories) return false
            if(this?.servingId != oldServing?.servingId) return false
            if(this?.carbohydrate != oldServing?.carbohydrate) return false
            if(this?.protein != oldServing?.protein) return false
            if(this?.fat != oldServing?.fat) return false
            if(this?.calcium != oldServing?.calcium) return false
            if(this?.cholesterol != oldServing?.cholesterol) return false
            if(this?.fiber != oldServing?.fiber) return false
            if(this?.iron != oldServing?.iron) return false
            if(this?.monounsaturated_fat != oldServing?.monounsaturated_fat) return false
            if(this?.polyunsaturated_fat != oldServing?.polyunsaturated_fat) return false
            if(this?.potassium != oldServing?.potassium) return false
            if(this?.saturated_fat != oldServing?.saturated_fat) return false
            if(this?.sodium != oldServing?.sodium) return false
            if(this?.sugar != oldServing?.sugar) return false
            return true
        }
    }
}
