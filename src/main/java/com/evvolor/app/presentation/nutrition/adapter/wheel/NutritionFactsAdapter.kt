/*
 * Shows a flat list of nutrition facts in a RecyclerView, picking a parent or child row layout for
 * each item. Callers replace the whole list through submitList, which redraws every row. Both row
 * kinds are bound the same way: the adapter looks up an optional separator, title and amount view
 * by id and fills them from the item's nutrient, so a layout without one of these views just skips
 * it.
 */
package com.evvolor.app.presentation.nutrition.adapter.wheel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.nutrition.model.wheel.INutritionFact
import com.evvolor.app.presentation.nutrition.model.wheel.NutritionFactParent
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView
import java.util.ArrayList

class NutritionFactsAdapter(
    private var data: ArrayList<INutritionFact> = arrayListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the given list itself rather than a copy, and redraws all rows because no diff is
     * computed.
     */
    fun submitList(data: ArrayList<INutritionFact>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // An item that is a NutritionFactParent gets PARENT (0), and every other INutritionFact
        // gets CHILD (1).
        return if (data[position] is NutritionFactParent) PARENT else CHILD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == PARENT) {
            //parent
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_nutrition_fact_parent, parent, false)
            ParentVH(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_nutrition_fact_child, parent, false)
            ChildVH(view)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.apply {
            // The separator shows only when the item asks for it and is otherwise set to GONE, so
            // a recycled row never keeps a stale separator.
            findViewById<View>(R.id.separator)?.let { if (item.separator) AppUtils.show(it) else it.visibility = View.GONE }
            var title: DictionaryTextView? = findViewById(R.id.title)
            title?.setTextKey(item.nutrientValue.nutrient.listTitleKey)
            var amount: DictionaryTextView? = findViewById(R.id.amount)
            // The amount text uses the unit's key, with the formatted value passed as its
            // argument.
            amount?.setTextKey(
                item.nutrientValue.nutrient.unit.amountTextKey,
                AppUtils.formatNumber(item.nutrientValue.value)
            )
        }
    }

    inner class ParentVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ChildVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val PARENT = 0
        private const val CHILD = 1
    }
}
