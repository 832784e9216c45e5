/*
 * Binds the entries of one automatic activity segment into rows showing a time range, a minutes
 * message and, for manual entries, an edit icon. The inner holder reads the adapter's items to
 * find the last row. Tapping a manual row reports an analytics event, then passes its manual
 * activity to the constructor's listener.
 */
package com.evvolor.app.domains.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.entities.IUserActivityItem
import com.evvolor.activityrecognition.entities.UserAutomaticActivity
import com.evvolor.activityrecognition.entities.UserManualActivity
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.Utils
import com.evvolor.coreui.BindableViewHolder

import java.text.ParseException

@StabilityInferred(parameters = 0)
class InnerAutomaticActivitySegmentAdapter(
    items: List<IUserActivityItem>,
    val listener: (DayActivityEntity.ActivityEntity.ManualActivity) -> Unit
) : RecyclerView.Adapter<InnerAutomaticActivitySegmentAdapter.Holder>() {

    /**
     * Only the adapter can reassign this list; each bind reads its size to find the last row.
     */
    var items: List<IUserActivityItem> = items
        private set

    override fun onCreateViewHolder(view: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(view.context).inflate(R.layout.automatic_inner_activity_item_vh, view, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class Holder(view: View) : BindableViewHolder<IUserActivityItem>(view) {
        override fun bind(innerActivityItem: IUserActivityItem, position: Int) {
            // If either end fails to parse, the time view keeps its earlier text and the stack
            // trace is printed.
            try {
                val start = Utils.timeFormat(innerActivityItem.start)
                val end = Utils.timeFormat(innerActivityItem.end)
                itemView.findViewById<DictionaryTextView>(R.id.time).text = "$start-$end"
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Durations under one minute show a placeholder, e.g. 0 becomes "<1" while 12 stays
            // "12".
            val duration = if (innerActivityItem.duration >= 1) innerActivityItem.duration.toString() else "<1"
            val durationMsg = replacePlaceHolder(Dictionary.get("Activity_minutes_performed"), duration)
            itemView.findViewById<DictionaryTextView>(R.id.durationValue).text = durationMsg
            // The click listener and clickability are reset here because holders are recycled, so
            // a view that last held a manual row would otherwise keep its edit tap.
            if (innerActivityItem is UserAutomaticActivity) {
                AppUtils.invisible(itemView.findViewById<ImageView>(R.id.actionButton))
                itemView.setOnClickListener(null)
                itemView.isClickable = false
            } else {
                AppUtils.show(itemView.findViewById<ImageView>(R.id.actionButton))
                itemView.setOnClickListener {
                    Segment.reportButton("edit activity")
                    // Every non-automatic item is taken to be a UserManualActivity; any other type
                    // would throw ClassCastException on tap.
                    listener((innerActivityItem as UserManualActivity).manualActivity)
                }
            }
            // The divider shows only under the final row.
            itemView.findViewById<View>(R.id.hideLine).visibility = if (position == items.size - 1) View.VISIBLE else View.INVISIBLE
        }
    }
}
