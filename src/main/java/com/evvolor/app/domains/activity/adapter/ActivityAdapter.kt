/*
 * Lists a day's activities in two kinds of rows. UserManualActivity items get a plain row that
 * opens them for editing. Every other item is treated as an ExpandableActivity: its row shows the
 * overall time range and merged duration, and it can expand to show a nested list of its parts.
 * The listener goes both to manual rows and to the nested adapter, so edits from either place
 * reach the same callback. Expansion state lives on the ExpandableActivity item itself and is
 * toggled in place, not through a list update.
 */
package com.evvolor.app.domains.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.entities.IUserActivityItem
import com.evvolor.activityrecognition.entities.UserManualActivity
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.domains.activity.getDrawableByType
import com.evvolor.app.domains.activity.getLocalizedName
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.Utils

class ActivityAdapter constructor(val listener: (DayActivityEntity.ActivityEntity.ManualActivity) -> Unit) :
    ListAdapter<IUserActivityItem, RecyclerView.ViewHolder>(object :
        DiffUtil.ItemCallback<IUserActivityItem>() {
        /**
         * Equality decides identity. ExpandableActivity is a plain class, so for those items this
         * means the same instance.
         */
        override fun areItemsTheSame(oldItem: IUserActivityItem, newItem: IUserActivityItem): Boolean =
            oldItem == newItem

        /**
         * Only type, start and end are compared. Two groups with the same bounds but different
         * gaps, and so a different duration, count as unchanged and are not rebound.
         */
        override fun areContentsTheSame(oldItem: IUserActivityItem, newItem: IUserActivityItem): Boolean {
            return oldItem.activityType == newItem.activityType && oldItem.start == newItem.start && oldItem.end == newItem.end // TODO: validate also if it is expanded and the view holder is an expandable one.
        }
    }) {

    // The view types are 0 for manual rows and 1 for expandable rows.
    private var MANUAL_CELL = 0
    private val AUTOMATIC_CELL = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == MANUAL_CELL) ManualHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.activity_item_vh,
                parent,
                false
            )
        ) else AutomaticHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.activity_item_expandable_vh,
                parent,
                false
            )
        )

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Binding asks getItemViewType again, so the holder casts match the ones chosen in
        // onCreateViewHolder. Any item that is not manual must be an ExpandableActivity, or the
        // cast throws.
        if (getItemViewType(position) == MANUAL_CELL)
            (viewHolder as ManualHolder).bind(getItem(position) as UserManualActivity)
        else
            (viewHolder as AutomaticHolder).bind(getItem(position) as ExpandableActivity, position)
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is UserManualActivity) MANUAL_CELL else AUTOMATIC_CELL
    }


    inner class ManualHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(manualActivity: UserManualActivity) {
            with(itemView) {
                // activityTypeId is used as an index into the enum values, so an id outside that
                // range throws.
                val activityType = ManualActivityType.values()[manualActivity.manualActivity.activityTypeId]
                // The condition is false only when the type is other and a custom name is present.
                findViewById<DictionaryTextView>(R.id.activityType).text =
                    iflet(
                        activityType != ManualActivityType.other || manualActivity.manualActivity.name.isNullOrEmpty(),
                        activityType.getLocalizedName()
                    ) ?: manualActivity.manualActivity.name
                findViewById<ImageView>(R.id.icon).setImageResource(activityType.getDrawableByType())

                // Durations under one minute show as "<1". For example, 0 gives "<1" and 5 gives
                // "5".
                val time = if (manualActivity.duration < 1) "<1" else manualActivity.duration.toString()

                findViewById<DictionaryTextView>(R.id.durationValue).text =
                    Dictionary.get("Activity_minutes_performed").replacePlaceHolder(time)

                findViewById<DictionaryTextView>(R.id.time).text =
                    "${Utils.timeFormat(manualActivity.start)}-${Utils.timeFormat(manualActivity.end)}"
                setOnClickListener {
                    Segment.reportButton("edit activity")
                    listener(manualActivity.manualActivity)
                }
            }
        }
    }

    inner class AutomaticHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(expandableActivityItem: ExpandableActivity, position: Int) {
            with(itemView) {
                findViewById<DictionaryTextView>(R.id.time).text =
                    "${Utils.timeFormat(expandableActivityItem.start)}-${Utils.timeFormat(expandableActivityItem.end)}"

                // The duration merges overlapping parts. Parts at 10:00-10:20 and 10:10-10:30 give
                // 30, not 40. Separate parts at 10:00-10:05 and 11:00-11:05 give 10, while the
                // time range shows 10:00-11:05. Seconds are rounded, so 90 s gives 2 and 29 s
                // gives 0, shown as "<1".
                val time = if (expandableActivityItem.duration < 1) "<1" else expandableActivityItem.duration.toString()
                findViewById<DictionaryTextView>(R.id.durationValue).text =
                    Dictionary.get("Activity_minutes_performed").replacePlaceHolder(time)
                val activityIcon: Int
                val activityTxt: String

                // Only walking and running get a label and icon. Other types get empty text and
                // resource id 0.
                when (expandableActivityItem.activityType) {
                    ManualActivityType.walking -> {
                        activityTxt = Dictionary.get("Activity_log_walking")
                        activityIcon = R.drawable.ic_measurement_walking
                    }
                    ManualActivityType.running -> {
                        activityTxt = Dictionary.get("Activity_log_running")
                        activityIcon = R.drawable.ic_measurement_running
                    }
                    else -> {
                        activityTxt = ""
                        activityIcon = 0
                    }
                }
                findViewById<DictionaryTextView>(R.id.activityType).text = activityTxt
                findViewById<ImageView>(R.id.icon).setImageResource(activityIcon)

                // The arrow and the visibility of the nested list are taken from the item, so a
                // recycled holder shows the state of the item it now holds.
                findViewById<ImageView>(R.id.actionButton).setImageResource(
                    if ((getItem(position) as ExpandableActivity).isExpanded)
                        R.drawable.ic_arrow_up
                    else R.drawable.ic_arrow_down
                )
                findViewById<RecyclerView>(R.id.automaticItems).visibility =
                    if ((getItem(position) as ExpandableActivity).isExpanded) View.VISIBLE else View.GONE

                setOnClickListener {
                    Segment.reportButton("expand activity")
                    // The position is read again at click time because the bound position can be
                    // stale after list changes. The click is ignored while the holder has no
                    // position.
                    val currentPosition = adapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val currentItem = getItem(currentPosition) as ExpandableActivity
                    // The flag is flipped on the item and the views are updated directly. The
                    // adapter is not notified, and DiffUtil does not compare this flag.
                    currentItem.isExpanded = !currentItem.isExpanded

                    val isExpanded = currentItem.isExpanded
                    findViewById<RecyclerView>(R.id.automaticItems).visibility =
                        if (isExpanded) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.actionButton).setImageResource(
                        if (isExpanded)
                            R.drawable.ic_arrow_up
                        else R.drawable.ic_arrow_down
                    )
                }
                // The nested adapter is rebuilt on every bind from the item's current parts, using
                // the same listener.
                findViewById<RecyclerView>(R.id.automaticItems).adapter =
                    InnerAutomaticActivitySegmentAdapter(expandableActivityItem.expandedItems, listener)
            }
        }
    }
}
