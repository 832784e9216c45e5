/*
 * Displays only the conditions whose isSelected flag is true, and passes taps on them to the
 * listener given at construction. Every list item still gets a row, but bind hides the rows of
 * unselected items through AppUtils.hide. setList swaps the list and redraws all rows.
 */
package com.evvolor.app.healthProfile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id
import com.evvolor.app.healthProfile.model.ConditionsData
import com.evvolor.app.healthProfile.model.getIcon
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder

@StabilityInferred(parameters = 0)
class ConditionsAdapter(
    private val itemSelectedListener: (ConditionsData) -> Unit,
    private var dataList: List<ConditionsData> = listOf(),
) : RecyclerView.Adapter<ConditionsAdapter.ConditionVH>() {

    inner class ConditionVH(itemView: View) : BindableViewHolder<ConditionsData>(itemView) {
        override fun bind(data: ConditionsData, position: Int) {
            if (data.isSelected) {
                // Visibility is set back explicitly because a recycled view may have been hidden
                // while it was bound to an unselected item.
                itemView.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(id.itemIcon).setImageResource(data.getIcon())
                itemView.findViewById<DictionaryTextView>(id.mealName).setTextKey(data.key)
                // The listener receives the bound ConditionsData itself, not its position.
                itemView.setOnClickListener { itemSelectedListener(data) }
            } else {
                AppUtils.hide(itemView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConditionVH =
        ConditionVH(
            LayoutInflater.from(
                parent.context
            ).inflate(
                R.layout.condition_item_vh, parent, false
            )
        )

    override fun onBindViewHolder(holder: ConditionVH, position: Int) =
        holder.bind(dataList[position], position)

    /**
     * Hidden rows are counted too, so this is the full list size, not the number of selected
     * items.
     */
    override fun getItemCount() = dataList.size

    fun setList(list: List<ConditionsData>) {
        dataList = list
        notifyDataSetChanged()
    }
}
