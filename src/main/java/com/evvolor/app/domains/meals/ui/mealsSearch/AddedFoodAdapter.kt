/*
 * A RecyclerView adapter that lists the foods added to a meal. Each row shows the food name and a
 * line combining optional calories with the serving description. Tapping a row passes the row's
 * position to the constructor listener. setAddedMeals swaps in a whole new list and redraws every
 * row.
 */
package com.evvolor.app.domains.meals.ui.mealsSearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.roundString
import com.evvolor.coreui.BindableViewHolder
import com.evvolor.mealslibrary.models.Food

class AddedFoodAdapter(
    val listener: (Int) -> Unit
) : RecyclerView.Adapter<AddedFoodAdapter.AddedMealRowVH>() {

    private var addedMeals = listOf<Food>()

    /**
     * Keeps the caller's list reference as is, and notifyDataSetChanged rebinds all rows without
     * item animations.
     */
    fun setAddedMeals(value: List<Food>) {
        addedMeals = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddedMealRowVH {
        return AddedMealRowVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.added_meal_vh, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AddedMealRowVH, position: Int) {
        holder.bind(addedMeals[position], position)
    }

    override fun getItemCount() = addedMeals.size

    inner class AddedMealRowVH(itemView: View) : BindableViewHolder<Food>(itemView) {


        override fun bind(data: Food, position: Int) {
            // The calorie and serving text both come from chosenServing; if it is null, both are
            // interpolated as "null".
            val food = data.chosenServing
            itemView.findViewById<DictionaryTextView>(com.evvolor.app.R.id.foodName).text = data.displayName
            val cal = if (MealFeatures.isHidingCalories()) ""
            else  "${food?.calories?.roundString()} ${Dictionary.get("Cal_label")} |"
            // With calories hidden, cal is empty and the text is just a space and the serving
            // description; otherwise it reads "<rounded calories> <Cal_label text> | <serving>".
            itemView.findViewById<DictionaryTextView>(com.evvolor.app.R.id.calText).text = "$cal ${food?.servingDescription}"
            if (MealFeatures.shouldHideMealDetails()) AppUtils.hide(itemView.findViewById<DictionaryTextView>(com.evvolor.app.R.id.calText))
            itemView.findViewById<ConstraintLayout>(com.evvolor.app.R.id.itemContent).setOnClickListener {
                // The position is captured at bind time and serves as the index into addedMeals.
                listener(position)
            }
        }
    }
}
