/*
 * Shows debug log items in a RecyclerView and narrows them by three tests together: a
 * case-insensitive literal text search on notes, a minimum log level, and a set of category names.
 * Any change to the list, the level or the categories reruns the one shared Filter with the last
 * text constraint. The Filter rebuilds filteredLogs, and the adapter then refreshes every row.
 * Binding colours each row from its level, motion and trigger state, and hides the trigger and
 * location views when they have nothing to show.
 */
package com.ixtaren.pilgrimsdk.debugging

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtaren.pilgrim.DebugLogItem
import com.ixtaren.pilgrim.LogLevel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

internal class LogAdapter : RecyclerView.Adapter<LogAdapter.ViewHolder>(), Filterable {
    /**
     * A null list becomes empty. filteredLogs gets the unfiltered list at once, so the rows show
     * all items until the filter publishes its result.
     */
    var logs: List<DebugLogItem>? = ArrayList()
        set(list) {
            field = list ?: emptyList()
            filteredLogs = list ?: emptyList()
            filter.filter(filterConstraint)
        }
    private var filteredLogs: List<DebugLogItem> = ArrayList()
    private var logLevel: LogLevel = LogLevel.ALL
    private val dateFormat = SimpleDateFormat("h:mm:ssaa MMM d, yy")

    /**
     * Kept so that a change of level, category or list reapplies the same text search.
     */
    private var filterConstraint: CharSequence = ""
    /**
     * Names read by the passes*Filter checks. An item is kept if it matches any selected category,
     * so an empty set hides every item.
     */
    var filterTypes: Set<String> = HashSet(listOf("trigger", "moving", "stop", "everything else"))
        set(value) {
            field = value
            filter.filter(filterConstraint)
        }

    private val adapterFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            // Stores the constraint, with null becoming "", so later reruns from the setters and
            // setLevel reuse it.
            filterConstraint = constraint ?: ""
            val filteredResults = getFilteredResults(filterConstraint)
            return FilterResults().apply { values = filteredResults }
        }

        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            filteredLogs = results.values as List<DebugLogItem>
            notifyDataSetChanged()
        }

        private fun getFilteredResults(constraint: CharSequence): List<DebugLogItem> {
            // Pattern.quote makes the text literal, so "a.b" matches only a real dot and not any
            // character.
            val pattern = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE)
            // Items whose notes are null or empty pass the text test whatever the constraint. An
            // empty constraint matches every note.
            return logs?.filter { item ->
                return@filter (TextUtils.isEmpty(item.notes) || pattern.matcher(item.notes).find()) && passesLogLevel(item) &&
                    (passesTriggerFilter(item) || passesMovingFilter(item) || passesStoppedFilter(item) || passesOtherFilter(item))
            } ?: emptyList()
        }

        private fun passesTriggerFilter(item: DebugLogItem): Boolean {
            return filterTypes.contains("trigger") && isTrigger(item)
        }

        private fun passesMovingFilter(item: DebugLogItem): Boolean {
            return filterTypes.contains("moving") && MOTION_MOVING == item.motion
        }

        private fun passesStoppedFilter(item: DebugLogItem): Boolean {
            return filterTypes.contains("stop") && MOTION_STOPPED == item.motion
        }

        private fun passesOtherFilter(item: DebugLogItem): Boolean {
            // Covers what the other three categories leave out: non-trigger items whose motion is
            // neither MOVING nor STOPPED, including null motion.
            return filterTypes.contains("everything else") && !isTrigger(item) && MOTION_MOVING != item.motion && MOTION_STOPPED != item.motion
        }

        private fun passesLogLevel(item: DebugLogItem): Boolean {
            // Depends on the declaration order of LogLevel: an item is kept when its level is
            // declared at or after the chosen level.
            return item.level.ordinal >= logLevel.ordinal
        }

    }

    /**
     * Reruns the filter at once, so the list reflects the new level.
     */
    fun setLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
        filter.filter(filterConstraint)
    }

    override fun getItemCount(): Int {
        return filteredLogs.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_radar_log, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = filteredLogs[position]

        holder.header.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, getBackgroundColorForItem(item)))
        holder.date.text = dateFormat.format(Date(item.timestamp))
        holder.notes.text = item.notes
        // Blank when motion is null or empty; otherwise the motion is inserted into the
        // R.string.motion text.
        holder.motion.text = if (item.motion.isNullOrEmpty()) "" else holder.itemView.context.getString(R.string.motion, item.motion)
        if (isTrigger(item)) {
            holder.trigger.visibility = View.VISIBLE
            holder.trigger.text = holder.itemView.context.getString(R.string.trigger, item.trigger)
        } else {
            holder.trigger.visibility = View.GONE
        }
        holder.location.text = item.location
        // The combined trigger and location area stays visible if either part has content.
        holder.triggerLocation.visibility = if (isTrigger(item) || !item.location.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.level.text = item.level.toString()
    }

    @ColorRes
    private fun getBackgroundColorForItem(item: DebugLogItem): Int {
        // Errors take the red colour whatever their motion or trigger.
        if (LogLevel.ERROR == item.level) {
            return R.color.bg_light_red
        }

        // For example, MOVING with trigger "exit" gives bg_green and MOVING without a trigger
        // gives bg_light_green. Any other motion, including null, falls through to grey.
        when (item.motion) {
            MOTION_MOVING -> return if (isTrigger(item)) R.color.bg_green else R.color.bg_light_green
            MOTION_STOPPED -> return if (isTrigger(item)) R.color.bg_orange else R.color.bg_light_orange
        }

        return R.color.bg_light_grey
    }

    /**
     * Only the exact, case-sensitive values "stop" and "exit" count as triggers.
     */
    private fun isTrigger(item: DebugLogItem) = "stop" == item.trigger || "exit" == item.trigger

    override fun getFilter(): Filter {
        return adapterFilter
    }

    /**
     * Looks each row view up once per inflated row. The casts throw if a layout id refers to a
     * view that is not a TextView.
     */
    internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header = itemView.findViewById<View>(R.id.header) as View
        val date = itemView.findViewById<View>(R.id.date) as TextView
        val notes = itemView.findViewById<View>(R.id.notes) as TextView
        val level = itemView.findViewById<View>(R.id.level) as TextView
        val motion = itemView.findViewById<View>(R.id.motion) as TextView
        val trigger = itemView.findViewById<View>(R.id.trigger) as TextView
        val location = itemView.findViewById<View>(R.id.location) as TextView
        val triggerLocation = itemView.findViewById<View>(R.id.triggerLocation)
    }

    companion object {
        /**
         * Compared exactly and case-sensitively with DebugLogItem.motion.
         */
        private const val MOTION_STOPPED = "STOPPED"
        private const val MOTION_MOVING = "MOVING"
    }

}
