/*
 * Shows one day's meals as a list in which each meal row holds a nested list of its food items.
 * Binding a meal maps it into MealItem rows through NutritionDomainMapper, fills in the meal type,
 * calories and time, and gives the nested list a new inner adapter for those rows. Delete taps
 * pass the meal to deleteListener. A tap on any food row passes the whole enclosing meal to
 * editListener and then reports an analytics button event. The inner adapter reads the outer
 * adapter's segment tags, so both levels report under the same tags.
 */
package com.evvolor.app.presentation.nutrition.adapter.domain

import android.view.LayoutInflater
import android.view.ViewGroup

import com.evvolor.app.adapters.AnalyticsListAdapter
import com.evvolor.app.databinding.ViewNutritionFoodItemBinding
import com.evvolor.app.databinding.ViewNutritionMealItemBinding
import com.evvolor.app.domain.nutrition.mapper.NutritionDomainMapper
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.adapter.diffutil.MealDiffCallback
import com.evvolor.app.presentation.nutrition.adapter.diffutil.MealItemDiffCallback
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.coreui.BindableViewHolder
import com.evvolor.mealslibrary.models.Meal

class NutritionDayAdapter(
    private val deleteListener: (Meal) -> Unit,
    private val editListener: (Meal) -> Unit
) :
    AnalyticsListAdapter<Meal, NutritionDayAdapter.MealVH>(MealDiffCallback()) {

    /**
     * Nullable backing value; getSegmentTag turns null into a new empty list on each call.
     */
    private var segmentTag: ArrayList<String>? = null
    override fun getSegmentTag(): ArrayList<String> = segmentTag ?: arrayListOf()
    override var useListExposedEvent: Boolean = false

    /**
     * Names the item for analytics: the server id when present, otherwise the local id, and an
     * empty string if getItem yields null.
     */
    override fun getItemName(position: Int): String = getItem(position)?.let {
        it.serverId?.toString() ?: it.id.toString()
    } ?: ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealVH {
        return MealVH(
            ViewNutritionMealItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MealVH, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    inner class MealVH(private val binding: ViewNutritionMealItemBinding) :
        BindableViewHolder<Meal>(binding.root) {
        /**
         * The calorie total is computed from the mapped rows rather than from the Meal itself, so
         * header and rows use the same mapped values.
         */
        override fun bind(data: Meal, position: Int) {
            val uiItem = NutritionDomainMapper.toUIMealItems(data)
            val totalCalories = NutritionDomainMapper.toTotalCalories(uiItem)

            binding.mealTypeText.text = data.getMealType().text
            binding.caloriesText.setTextKey("Meal_calories", totalCalories.toString())
            // The date conversion runs only when reportedFor is set; otherwise timeFormat receives
            // null.
            binding.mealTimeText.text = Utils.timeFormat(data.reportedFor?.let { AppUtils.toDate(it, true) })
            binding.deleteMealButton.setOnClickListener { deleteListener.invoke(data) }

            // A new inner adapter is built on every bind, so a recycled row never keeps the
            // previous meal's items or edit callback. Its lambda captures this meal, so editing
            // any ingredient opens the whole meal.
            binding.rvFoodItems.adapter = InnerNutritionDayAdapter { editListener.invoke(data) }.apply {
                submitList(uiItem)
            }
        }
    }


    /**
     * Declared inner so it can delegate getSegmentTag to the enclosing adapter instance.
     */
    inner class InnerNutritionDayAdapter(private val editListener: () -> Unit) :
        AnalyticsListAdapter<MealItem, InnerNutritionDayAdapter.MealItemVH>(MealItemDiffCallback()) {

        override fun getSegmentTag(): ArrayList<String> = this@NutritionDayAdapter.getSegmentTag()
        override var useListExposedEvent: Boolean = false

        /**
         * Analytics item name is the raw food name, or an empty string if getItem yields null.
         */
        override fun getItemName(position: Int): String = getItem(position)?.name ?: ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealItemVH {
            return MealItemVH(
                ViewNutritionFoodItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: MealItemVH, position: Int) {
            holder.bind(getItem(position), position)
        }

        override fun getItemCount(): Int {
            return currentList.size
        }

        inner class MealItemVH(private val binding: ViewNutritionFoodItemBinding) :
            BindableViewHolder<MealItem>(binding.root) {

            override fun bind(data: MealItem, position: Int) {
                val name = AppUtils.capitalizeFirstLetter(data.name)
                with(binding) {
                    foodNameText.text = name
                    servingDescriptionText.text = data.serving
                    caloriesText.setTextKey("Meal_calories", data.calories.toString())
                    // The edit callback runs before the analytics report. The report uses the
                    // capitalized name and FoodieFeature's segment tag, not this adapter's tags.
                    root.setOnClickListener {
                        editListener.invoke()
                        AnalyticsUtils.reportButton(
                            "edit ingredient",
                            name,
                            FoodieFeature.segmentTag
                        )
                    }
                }
            }
        }
    }

    class MealItem(val name: String, val serving: String, val calories: Int)
}
