/*
 * Shows a list of profile rows in a RecyclerView and reports taps on editable rows through onClick
 * with the row's id. Each row's view type is the ordinal of its action. onCreateViewHolder turns
 * that ordinal back into a ProfileTypes entry to choose a header or a single-row layout, and every
 * type uses the same ProfileVH holder. updateTextById changes a row's text later by editing the
 * list item in place and refreshing only that row.
 */
package com.evvolor.app.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.profile.model.ProfileData
import com.evvolor.app.profile.model.ProfileRowId
import com.evvolor.app.profile.model.ProfileRowStatus
import com.evvolor.app.util.AppUtils
import com.evvolor.coreui.BindableViewHolder

class ProfileAdapter(
    val itemList: List<ProfileData>,
    val onClick: (ProfileRowId) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = itemList.size
    /**
     * Order matters here: view types are looked up by ordinal, so HEADER is 0 and TYPE_LONELY is
     * 1.
     */
    enum class ProfileTypes {
        HEADER,
        TYPE_LONELY,
    }

    /**
     * Takes an adapter position, not a row id, and writes into the list's own item object, so
     * later rebinds of that row read the new text too.
     */
    fun updateTextById(position: Int, text: String) {
        itemList[position].text = text
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        // An action whose ordinal is 2 or more has no entry in ProfileTypes, so this lookup throws
        // an index error.
        val layout = when(ProfileTypes.values()[viewType]) {
            ProfileTypes.HEADER -> R.layout.profile_item_list_header
            ProfileTypes.TYPE_LONELY -> R.layout.profile_item_list_lonely
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        viewHolder = ProfileVH(view)

        return viewHolder
    }

    override fun getItemViewType(position: Int) = itemList[position].action.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as ProfileVH).bind(itemList[position], position)
    }

    inner class ProfileVH(itemView: View) : BindableViewHolder<ProfileData>(itemView) {

        override fun bind(data: ProfileData, position: Int) {
            val profileIcon = itemView.findViewById<ImageView>(R.id.profileIconItem)
            // The safe calls let a layout that lacks the icon or the text view bind without
            // failing.
            profileIcon?.setImageResource(data.imageRes)
            itemView.findViewById<TextView>(R.id.moreTextItem)?.apply {
                text = data.text
                // Phone numbers are always shown left to right
                if(data.id == ProfileRowId.PHONE) textDirection = View.TEXT_DIRECTION_LTR
            }
            // Only Editable rows get a click listener. NotEditable rows hide their edit icon, and
            // any other status returns early with no listener and the icon left as it is.
            when (data.status) {
                ProfileRowStatus.Editable -> {
                    itemView.setOnClickListener {
                        onClick.invoke(data.id)
                    }
                }

                ProfileRowStatus.NotEditable -> {
                    val editIcon = itemView.findViewById<ImageView>(R.id.edit_profile)
                    AppUtils.hide(editIcon)
                }

                else -> return
            }
        }
    }
}
