/*
 * Shows a fixed list of meal goals, one row per goal, with the meal's text key, an insight, an
 * icon and how many times the goal was achieved. The list passed to the constructor is never
 * replaced, so the row count stays the same. onBindViewHolder looks up the item by position and
 * passes it to the holder's bind. Rows whose goal was never achieved show the icon, insight and
 * badge disabled.
 */
package com.evvolor.app.presentation.nutrition.adapter.goal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id
import com.evvolor.app.presentation.nutrition.util.getIcon
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.mealslibrary.models.MealGoal

class MealGoalAdapter(
    private val dataList: List<MealGoalUiData>,
) :
    RecyclerView.Adapter<MealGoalAdapter.MealsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealsViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.meal_goal_item, parent, false)
        return MealsViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MealsViewHolder, position: Int) {
        val data = dataList[position]
        holder.bind(data)
    }

    inner class MealsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: MealGoalUiData) {
            // A null mealKey still calls setTextKey, with an empty key in its place.
            itemView.findViewById<DictionaryTextView>(id.mealType).setTextKey(
                data.mealGoal.mealKey ?: ""
            )
            itemView.findViewById<DictionaryTextView>(id.mealInsight).text =
                data.insight
            itemView.findViewById<ImageView>(id.mealImage).setImageResource(data.mealGoal.getIcon())
            // The count is converted to a string so that TextView treats it as text, not as a
            // string resource id.
            itemView.findViewById<DictionaryTextView>(id.achievedCounter).text =
                data.numberOfTimesAchieved.toString()
            // Both branches set every enabled flag because row views are recycled. A row with 0
            // achievements that reuses a view bound at count 3 would otherwise stay enabled. For
            // example, count 3 enables the icon, insight and badge, and count 0 disables all
            // three.
            if (data.numberOfTimesAchieved > 0) {
                itemView.findViewById<ImageView>(id.mealImage).isEnabled = true
                itemView.findViewById<DictionaryTextView>(id.mealInsight).isEnabled = true
                itemView.findViewById<ImageView>(id.badgeIcon).isEnabled = true
            } else {
                itemView.findViewById<DictionaryTextView>(id.mealInsight).isEnabled = false
                itemView.findViewById<ImageView>(id.mealImage).isEnabled = false
                itemView.findViewById<ImageView>(id.badgeIcon).isEnabled = false
            }
        }
    }

    data class MealGoalUiData(
        val mealGoal: MealGoal,
        val insight: String,
        val type: Type,
        val numberOfTimesAchieved: Int,
        val lastTimeTried: String?,
    )

    enum class Type {
        neverTried, tried, completed
    }
}
