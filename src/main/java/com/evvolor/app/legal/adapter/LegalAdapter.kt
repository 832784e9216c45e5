/*
 * Shows a list of LegalData rows in a RecyclerView and reports taps by row id. Each row gets one
 * of four settings layouts, so it draws as the top, middle or bottom of a group or as a standalone
 * item. getItemViewType passes the action's ordinal as the view type, onCreateViewHolder maps it
 * back to a layout, and LegalVH fills the text and icon and sets the click.
 */
package com.evvolor.app.legal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.legal.model.LegalData
import com.evvolor.app.legal.model.LegalRowId
import com.evvolor.coreui.BindableViewHolder

class LegalAdapter(
    private val itemList: List<LegalData>,
    val onClick: (LegalRowId) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Order matters: view types are used as indexes into values(), so ordinal 2 inflates the
     * bottom-of-group layout.
     */
    enum class LegalTypes { TYPE_GROUP_TOP, TYPE_GROUP_MID, TYPE_GROUP_BOTTOM, TYPE_LONELY }

    override fun getItemViewType(position: Int): Int {
        return itemList[position].action.ordinal
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (LegalTypes.values()[viewType]) {
            LegalTypes.TYPE_GROUP_TOP -> R.layout.settings_group_item_list_top
            LegalTypes.TYPE_GROUP_MID -> R.layout.settings_group_item_list_mid
            LegalTypes.TYPE_GROUP_BOTTOM -> R.layout.settings_group_item_list_bottom
            LegalTypes.TYPE_LONELY -> R.layout.settings_item_list_lonely
        }
        return LegalVH(LayoutInflater.from(parent.context).inflate(view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LegalVH).bind(itemList[position], position)
    }

    inner class LegalVH(view: View) : BindableViewHolder<LegalData>(view) {

        override fun bind(data: LegalData, position: Int) {
            // The safe calls skip a layout that lacks these views. The listener is reset on every
            // bind, so a recycled view reports the id of the row it now shows.
            itemView.findViewById<TextView>(R.id.moreTextItem)?.text = data.text
            itemView.findViewById<ImageView>(R.id.moreIconItem)?.setImageResource(data.imageRes)
            itemView.setOnClickListener {
                onClick.invoke(data.id)
            }
        }
    }
}
