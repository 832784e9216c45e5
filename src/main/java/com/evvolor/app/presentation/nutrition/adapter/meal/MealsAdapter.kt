/*
 * Shows logged meals as rows with time, meal type name and icon, and total calories. MealVH.bind
 * computes each total from the foods' chosen servings, and handleAllowEdit decides whether the row
 * shows its action button and opens the meal through itemSelectedListener. setList replaces the
 * whole list and rebinds every row.
 */
package com.evvolor.app.presentation.nutrition.adapter.meal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.common.util.nutrition.FoodLibraryConfiguration
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.roundString
import com.evvolor.coreui.BindableViewHolder
import com.evvolor.mealslibrary.models.Meal
import kotlinx.android.synthetic.main.meals_item_vh.view.*

class MealsAdapter(
    private val itemSelectedListener: (Meal) -> Unit,
    private var dataList: List<Meal> = emptyList()
) : RecyclerView.Adapter<MealsAdapter.MealVH>() {

    inner class MealVH(itemView: View) : BindableViewHolder<Meal>(itemView) {
        override fun bind(data: Meal, position: Int) {
            with(itemView) {
                // reportedFor is parsed from the server's string form and shown as a time.
                itemTime.text =
                    Utils.timeFormat(Utils.convertServerStringToDate(data.reportedFor, true))
                mealName.text =
                    data.getMealType().text
                // calculate total cal for a meal
                var totalCal = 0.0
                // Each food adds its serving calories times servingSize, or 0 with no chosen
                // serving; a 120 cal serving at size 1.5 plus a food without a serving totals
                // 180.0.
                data.foodItems.forEach { food ->
                    val calServing = food.chosenServing?.calories ?: 0F
                    totalCal += (calServing * food.servingSize)
                }
                calValue.text = "${
                    totalCal.roundString()
                } ${Dictionary.get("Cal_label")}"
                // Hidden entirely when MealFeatures.isHidingCalories is true.
                calValue.visibility = if (MealFeatures.isHidingCalories()) View.GONE else View.VISIBLE
                val itemIconRes =
                    data.getMealType().iconRes
                itemIcon.setImageResource(itemIconRes)
                handleAllowEdit(data)
                // The divider is hidden on the last row only, judged by the list size at bind
                // time.
                mealDivider.visibility = if (position == dataList.size - 1) View.GONE else View.VISIBLE
            }

        }

        private fun handleAllowEdit(meal: Meal) {
            with(itemView) {
                // A meal is editable when any food has a taxonomyNodeId or the food library uses
                // local search; only then does tapping the row reach itemSelectedListener.
                if (meal.foodItems.any { it.taxonomyNodeId != null } || FoodLibraryConfiguration.getInstance()
                        .isLocalSearch()
                ) {
                    AppUtils.show(actionButton)
                    setOnClickListener {
                        itemSelectedListener.invoke(meal)
                    }
                } else {
                    AppUtils.hide(actionButton)
                    // Drop a listener left over from a recycled, editable row
                    setOnClickListener(null)
                }
            }
        }
    }

    // Every row uses the same layout, so the second argument is not read.
    override fun onCreateViewHolder(view: ViewGroup, position: Int): MealVH {
        val layoutInflater = LayoutInflater.from(view.context)
        val view: View =
            layoutInflater.inflate(R.layout.meals_item_vh, view, false)
        return MealVH(view)
    }

    override fun onBindViewHolder(holder: MealVH, position: Int) {
        holder.bind(dataList[position], position)
    }

    override fun getItemCount() = dataList.size

    // Replaces the list without diffing, so every row rebinds and last-row dividers stay correct.
    fun setList(list: List<Meal>) {
        dataList = list
        notifyDataSetChanged()
    }
}
