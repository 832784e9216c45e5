/*
 * Feeds a RecyclerView with settings rows from a fixed list, choosing a row layout from each
 * item's action and hiding the sub rows while the metrics group is collapsed. getItemCount,
 * getItemAtPosition and getItemViewType all read isMetricsOpen, so adapter positions and list
 * indices match one to one only while it is true. View types are enum ordinals that
 * onCreateViewHolder turns back into the enum to pick a layout. SettingsVH then binds text, icon
 * and click the same way for every layout.
 */
package com.evvolor.app.settings.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.settings.model.SettingsData
import com.evvolor.app.settings.model.SettingsRowId
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder

class SettingsAdapter(
    val itemList: List<SettingsData>,
    val onClick: (SettingsRowId) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Whether sub rows are shown. The setter refreshes everything because both the row count and
     * the metrics row's view type change with it.
     */
    var isMetricsOpen: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * getItemViewType returns these ordinals and onCreateViewHolder indexes values() with them, so
     * each entry maps to exactly one layout.
     */
    enum class SettingsTypes {
        HEADER,
        TYPE_GROUP_TOP,
        TYPE_GROUP_MID,
        TYPE_GROUP_BOTTOM,
        TYPE_GROUP_EXPANDABLE,
        TYPE_GROUP_EXPANDED,
        TYPE_GROUP_SUB_MID,
        TYPE_GROUP_SUB_BOTTOM,
        TYPE_LONELY
    }

    /**
     * Takes a list index, not an adapter position, and changes the row text in place. When
     * collapsed, the list's last item is drawn at the last adapter position, so the notify index
     * is remapped: with 10 items of which 2 are sub rows, index 9 becomes position 7.
     */
    fun updateTextById(position: Int, text: String) {
        itemList[position].text = text
        val adapterPosition =
            if (!isMetricsOpen && position == itemList.lastIndex) itemCount - 1 else position
        notifyItemChanged(adapterPosition)
    }

    inner class SettingsVH(itemView: View) : BindableViewHolder<SettingsData>(itemView) {

        override fun bind(data: SettingsData, position: Int) {

            // Text that the dictionary knows is treated as a key and shown translated; any other
            // text is shown as given.
            if (Dictionary.getOrNull(data.text) != null) {
                itemView.findViewById<DictionaryTextView>(R.id.moreTextItem)
                    ?.setTextKey(data.text)
            } else {
                itemView.findViewById<DictionaryTextView>(R.id.moreTextItem)?.text = data.text
            }
            itemView.findViewById<ImageView>(R.id.moreIconItem)?.setImageResource(data.imageRes)

            // The listener is reset on each bind because views are recycled, and it reports the
            // row's id rather than its position.
            itemView.setOnClickListener {
                onClick(data.id)
            }
        }
    }

    override fun getItemCount(): Int {
        // Sub rows are counted by action, so every one of them is hidden when collapsed: 10 items
        // with 2 sub rows show 8 rows.
        val expandedItemCount = itemList.count {
            it.action == SettingsTypes.TYPE_GROUP_SUB_MID || it.action == SettingsTypes.TYPE_GROUP_SUB_BOTTOM
        }
        return if (isMetricsOpen) {
            itemList.size
        } else {
            itemList.size - expandedItemCount
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (SettingsTypes.values()[viewType]) {
            SettingsTypes.HEADER -> SettingsVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.settings_item_list_header,
                    parent,
                    false
                )
            )

            SettingsTypes.TYPE_GROUP_TOP -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_group_item_list_top,
                        parent,
                        false
                    )
                )
            }

            SettingsTypes.TYPE_GROUP_MID -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_group_item_list_mid,
                        parent,
                        false
                    )
                )
            }

            SettingsTypes.TYPE_GROUP_BOTTOM -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_group_item_list_bottom,
                        parent,
                        false
                    )
                )
            }

            SettingsTypes.TYPE_LONELY -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_item_list_lonely,
                        parent,
                        false
                    )
                )
            }

            SettingsTypes.TYPE_GROUP_EXPANDABLE -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_group_item_list_expandable,
                        parent,
                        false
                    )
                )
            }

            SettingsTypes.TYPE_GROUP_EXPANDED -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_group_item_list_expanded,
                        parent,
                        false
                    )
                )
            }

            SettingsTypes.TYPE_GROUP_SUB_MID -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_group_sub_item_mid,
                        parent,
                        false
                    )
                )
            }

            SettingsTypes.TYPE_GROUP_SUB_BOTTOM -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_group_sub_item_bottom,
                        parent,
                        false
                    )
                )
            }

            else -> {
                SettingsVH(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.settings_item_list_lonely,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // When open, the metrics row takes the expanded layout whatever its own action is. This
        // check indexes itemList directly, which matches the adapter position only while open.
        if (isMetricsOpen && itemList[position].id == SettingsRowId.METRICS) {
            return SettingsTypes.TYPE_GROUP_EXPANDED.ordinal
        }
        return getItemAtPosition(position).action.ordinal
    }

    /**
     * Positions map straight to list indices, except that when collapsed the final adapter
     * position shows the list's last item. With 10 items and 2 sub rows, positions 0 to 6 show
     * items 0 to 6 and position 7 shows item 9.
     */
    private fun getItemAtPosition(position: Int): SettingsData {
        return if (position == itemCount - 1 && !isMetricsOpen) {
            itemList.last()
        } else {
            itemList[position]
        }
    }

    /**
     * Every view type creates a SettingsVH, so the cast holds for all holders this adapter makes.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettingsVH).bind(getItemAtPosition(position), position)
    }
}
