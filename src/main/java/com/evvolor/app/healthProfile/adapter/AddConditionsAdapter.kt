/*
 * Shows conditions as rows the user can toggle, each with an icon looked up from the condition id
 * and a text key. Tapping a row flips isSelected on the ConditionsData object held in the list, so
 * anything holding the same objects sees the change. setList swaps the list and redraws every row.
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
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder

@StabilityInferred(parameters = 0)
class AddConditionsAdapter(private var dataList: List<ConditionsData> = listOf()) :
    RecyclerView.Adapter<AddConditionsAdapter.AddConditionVH>() {

    /**
     * The click handler is replaced on every bind, so a recycled view never keeps the previous
     * row's position.
     */
    inner class AddConditionVH(itemView: View) : BindableViewHolder<ConditionsData>(itemView) {
        override fun bind(data: ConditionsData, position: Int) {
            itemView.findViewById<ImageView>(id.itemIcon).setImageResource(data.getIcon())
            itemView.findViewById<DictionaryTextView>(id.mealName).setTextKey(data.key)
            itemView.setOnClickListener {
                // The item's selected flag is the source for both the view state and the text
                // style below.
                // Uses the position captured at bind time, so it relies on setList rebinding every
                // row whenever the list changes.
                dataList[position].isSelected = !dataList[position].isSelected
                it.isSelected = dataList[position].isSelected
                // Picks the text style from the new flag: semibold primary when selected, neutral
                // otherwise.
                val textColor = if (it.isSelected) R.style.Body16_SemiBold_Primary_2_4
                else R.style.Body16_neutral_2
                it.findViewById<DictionaryTextView>(id.mealName).setTextAppearance(textColor)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddConditionVH =
        AddConditionVH(
            LayoutInflater.from(
                parent.context
            ).inflate(
                R.layout.add_condition_item_vh, parent, false
            )
        )

    override fun onBindViewHolder(holder: AddConditionVH, position: Int) =
        holder.bind(dataList[position], position)

    override fun getItemCount() = dataList.size

    fun setList(list: List<ConditionsData>) {
        dataList = list
        // Rebinding every row also refreshes the positions that the click handlers captured.
        notifyDataSetChanged()
    }
}
