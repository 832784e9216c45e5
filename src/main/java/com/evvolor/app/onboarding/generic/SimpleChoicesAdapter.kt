/*
 * Shows SimpleChoiceItem rows in a RecyclerView, each with text, an icon and optional top and
 * bottom extra text, and toggles selection on tap. Selection lives in the item objects, which the
 * adapter changes in place. previousSelect holds the last tapped index, so in single-select mode
 * the earlier row is cleared before the new one toggles. Each tap notifies the changed rows, calls
 * itemSelectedListener and reports a "cell" button event.
 */
package com.evvolor.app.onboarding.generic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.coreui.BindableViewHolder
import kotlinx.android.synthetic.main.simple_choice_row_vh.view.*

class SimpleChoicesAdapter(val items : List<SimpleChoiceItem>, val multiSelectable:Boolean, val itemSelectedListener : (SimpleChoiceItem, Int) -> Unit) : RecyclerView.Adapter<SimpleChoicesAdapter.SimpleRowVH>() {

    // Starts at the first preselected item, or -1 when none is selected, which the click handler
    // treats as nothing to clear.
    private var previousSelect = items.indexOfFirst { it.isSelected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleRowVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.simple_choice_row_vh, parent, false)
        return SimpleRowVH(view)
    }

    override fun onBindViewHolder(holder: SimpleRowVH, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount()=items.size

    data class SimpleChoiceItem(val text : String, val icon: Int, val extraTextTop : String = "", val extraTextBottom: String = "", var isSelected : Boolean = false, val value: Int? = null, private val key: String? = null)

    inner class SimpleRowVH(itemView : View) : BindableViewHolder<SimpleChoiceItem>(itemView) {
        override fun bind(data: SimpleChoiceItem, position: Int) {
            itemView.rowText.text = data.text
            itemView.rowIcon.setImageResource(data.icon)
            itemView.isSelected = data.isSelected

            // Hidden first because holders are recycled, so a row with empty extra text would
            // otherwise keep another row's text.
            itemView.rowTextExtraTop.hide()
            if(data.extraTextTop.isNotEmpty()){
                itemView.rowTextExtraTop.show()
                itemView.rowTextExtraTop.text = data.extraTextTop
            }

            itemView.rowTextExtraBottom.hide()
            if(data.extraTextBottom.isNotEmpty()){
                itemView.rowTextExtraBottom.show()
                itemView.rowTextExtraBottom.text = data.extraTextBottom
            }

            itemView.setOnClickListener {
                // In single-select mode, tapping the already selected row clears it here and the
                // toggle below sets it back, so it stays selected.
                if(previousSelect >= 0 && !multiSelectable) {
                    //unselect previous item
                    items[previousSelect].isSelected = false
                    notifyItemChanged(previousSelect)
                }
                items[position].isSelected = !items[position].isSelected
                notifyItemChanged(position)
                previousSelect = position
                // The data passed is the same object as items[position], so the listener sees the
                // updated isSelected.
                itemSelectedListener.invoke(data, position)
                Segment.reportButton("cell")
            }
        }
    }
}
