/*
 * Shows notification messages and section headers in a RecyclerView, inflating one of two layouts
 * per row. Each item reports its kind through getItemType, and that enum's ordinal serves as the
 * view type that picks the layout. The inner view holder fills a header's text or a message's
 * icon, title, body and time, and styles them from the item's read state. It also wires taps that
 * mark unread items read, redraw the row and pass the item to the listener.
 */
package com.evvolor.app.notification.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R as AppR
import com.evvolor.app.notification.model.HeaderData
import com.evvolor.app.notification.model.NotificationData
import com.evvolor.app.notification.model.NotificationItemType
import com.evvolor.app.util.dpToInt
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder
import evvolor.com.widgets.EvvolorImageView

/**
 * itemList is replaced as a whole by setList, and itemSelectedListener receives only tapped
 * message rows, never headers.
 */
class NotificationAdapter (private var itemList: List<NotificationItemType> = mutableListOf(), private val itemSelectedListener: (notification: NotificationData) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ordinals double as view types, so getItemViewType and onCreateViewHolder both rely on this
     * order, and a new entry needs its own layout branch in the exhaustive when.
     */
    enum class NotificationItem{
        HEADER, MESSAGE
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * type is an ordinal from getItemViewType, e.g. 1 maps back to MESSAGE and inflates
     * notification_item; both kinds share NotificationVH, which branches at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return NotificationVH(
            LayoutInflater.from(parent.context).inflate(
                when(NotificationItem.values()[type]) {
                    NotificationItem.HEADER -> R.layout.notification_item_header
                    NotificationItem.MESSAGE -> R.layout.notification_item
                }, parent, false))
    }

    /**
     * Keeps the caller's list reference and redraws every row, since no diff is computed.
     */
    fun setList(list: List<NotificationItemType>) {
        itemList = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = itemList[position].getItemType().ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NotificationVH).bind(itemList[position], position)
    }

    /**
     * Turns each tilde into a line break, e.g. "Walk~Now" becomes two lines.
     */
    private fun cleanMessage(message: String): String {
        return message.replace("~","\n")
    }

    inner class NotificationVH (itemView: View) : BindableViewHolder<NotificationItemType>(itemView) {
        /**
         * Casts by the reported kind, so an item reporting HEADER must be a HeaderData and one
         * reporting MESSAGE a NotificationData, or a ClassCastException follows.
         */
        override fun bind(data: NotificationItemType, position: Int) {
            when(data.getItemType()) {
                NotificationItem.HEADER -> {
                    (data as HeaderData).apply {
                        itemView.findViewById<DictionaryTextView>(AppR.id.nfiHeader).text = this.header
                    }
                }
                NotificationItem.MESSAGE -> {
                    (data as NotificationData).apply ntfiData@{
                        itemView.apply {
                            findViewById<EvvolorImageView>(AppR.id.icDomain).setImageResource(icon)
                            findViewById<DictionaryTextView>(AppR.id.ntfiBody).text = cleanMessage(body)
                            if(Dictionary.isRtl()){
                                findViewById<DictionaryTextView>(AppR.id.ntfiBody).textDirection = View.TEXT_DIRECTION_RTL
                            }
                            findViewById<DictionaryTextView>(AppR.id.nfiTitle).text = title
                            findViewById<DictionaryTextView>(AppR.id.nfiTime).text = time
                            // The style getters reread isRead, so a rebind after a state change
                            // switches to the read styles.
                            setStyle(this@NotificationVH,this@ntfiData)

                            if(!isRead){
                                // Unread: show the unread icon and mark as read on tap
                                itemView.findViewById<View>(AppR.id.icRead).visibility = View.VISIBLE
                                // The tap marks the shared NotificationData read, and
                                // notifyItemChanged rebinds the row through the else branch, which
                                // replaces this listener with one that leaves state alone.
                                itemView.setOnClickListener {
                                    isRead = true
                                    itemView.findViewById<View>(AppR.id.icRead).visibility = View.GONE
                                    notifyItemChanged(position)
                                    Segment.reportButton("notification tapped")
                                    itemSelectedListener.invoke(this@ntfiData)
                                }
                            }else{
                                itemView.findViewById<View>(AppR.id.icRead).visibility = View.GONE
                                // The listener is set again on every bind because holders are
                                // reused across rows.
                                itemView.setOnClickListener {
                                    Segment.reportButton("notification tapped")
                                    itemSelectedListener.invoke(this@ntfiData)
                                }
                            }
                        }
                    }
                }
            }
        }

        private fun setStyle(vh: NotificationVH, data: NotificationData) {
            vh.itemView.findViewById<DictionaryTextView>(AppR.id.ntfiBody).setTextAppearance(data.ntfiBodyStyle)
            vh.itemView.findViewById<DictionaryTextView>(AppR.id.nfiTitle).setTextAppearance(data.ntfiTitleStyle)
            vh.itemView.findViewById<DictionaryTextView>(AppR.id.nfiTime).setTextAppearance(data.ntfiTimeStyle)
            // A stored value of 1 adds 4sp to each text, and a missing value reads as 0 and leaves
            // sizes unchanged. The 4sp is converted to pixels and added to the size read after
            // setTextAppearance, e.g. at a scale of 2 a 32px title becomes 40px.
            if(Core.getInstance().sharedPreferences.getInt("SHARED_PREF_FONT_SIZE", 0) == 1){
                vh.itemView.findViewById<DictionaryTextView>(AppR.id.nfiTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, vh.itemView.findViewById<DictionaryTextView>(AppR.id.nfiTitle).getTextSize() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, vh.itemView.resources.displayMetrics))
                vh.itemView.findViewById<DictionaryTextView>(AppR.id.ntfiBody).setTextSize(TypedValue.COMPLEX_UNIT_PX, vh.itemView.findViewById<DictionaryTextView>(AppR.id.ntfiBody).getTextSize() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, vh.itemView.resources.displayMetrics))
                vh.itemView.findViewById<DictionaryTextView>(AppR.id.nfiTime).setTextSize(TypedValue.COMPLEX_UNIT_PX, vh.itemView.findViewById<DictionaryTextView>(AppR.id.nfiTime).getTextSize() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, vh.itemView.resources.displayMetrics))
            }
        }

    }
}
