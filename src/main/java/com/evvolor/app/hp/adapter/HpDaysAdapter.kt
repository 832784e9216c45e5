/*
 * Shows the days of a week as selectable items with progress rings. submitList supplies the days,
 * and the selection lives in each HpDayData's mutable selected flag. A click reports analytics,
 * moves the selection, rebinds every item and then calls the listener with the day and its
 * position. A selected item's Type (START, MIDDLE or END) picks its background and padding, while
 * unselected items share one look. updateSelectedItem asks HpDaysListBuilder which position to
 * select.
 */
package com.evvolor.app.hp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.hp.builder.HpDaysListBuilder
import com.evvolor.app.hp.model.HpDayData
import com.evvolor.app.hp.model.HpTask
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils

import kotlin.Pair

@StabilityInferred(parameters = 0)
class HpDaysAdapter(private val listener: (day: Pair<HpDayData, Int>) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This holds the submitted list itself, not a copy, so selection changes write into the items
     * the caller passed in.
     */
    private var dataList: List<HpDayData> = emptyList()

    enum class Type {
        START, MIDDLE, END
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HpDaysViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.hp_task_day_item, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hpDayData = dataList[position]
        holder.itemView.apply {
            // The day's enabled state also reaches the day text, and getProgress reads it to show
            // zero progress for disabled days.
            isEnabled = hpDayData.enabled
            findViewById<DictionaryTextView>(R.id.dayOfWeekText).isEnabled = isEnabled
            findViewById<DictionaryTextView>(R.id.dayOfWeekText).text = hpDayData.dayText

            setProgress(hpDayData, this)
            setBackground(hpDayData, this)
            setPadding(hpDayData, this)

            // The position is captured at bind time. updateSelection rebinds every item, which
            // refreshes these captured positions.
            setOnClickListener {
                reportButtonPressedSegment(hpDayData)
                updateSelection(position)
                listener(Pair(hpDayData, position))
            }
        }
    }

    private fun reportButtonPressedSegment(hpDayData: HpDayData) {
        // The day is reported as day minus 1, so day 3 is sent as "2".
        Segment.reportButton("day tasks", *arrayOf(android.util.Pair.create("day", "${hpDayData.day - 1}")))
        AnalyticsUtils.reportButton("to-do-list", hpDayData.dayText, arrayListOf("home-page"))
    }


    private fun setProgress(
        day: HpDayData,
        itemView: View,
    ) {
        // The ring shows the adjusted value, but the check that follows uses the raw progress. For
        // example, 100 of 100 hides the ring and shows the completion image.
        itemView.findViewById<CircularProgressIndicator>(R.id.dayProgressbar).setProgress(getProgress(day, itemView.isEnabled), day.maxProgress.toDouble())
        if (day.progress >= day.maxProgress) {
            AppUtils.hide(itemView.findViewById<CircularProgressIndicator>(R.id.dayProgressbar))
            AppUtils.show(itemView.findViewById<ImageView>(R.id.completeProgress))
        } else {
            AppUtils.show(itemView.findViewById<CircularProgressIndicator>(R.id.dayProgressbar))
            AppUtils.hide(itemView.findViewById<ImageView>(R.id.completeProgress))
        }
    }

    // An unfinished day shows at most 88; a disabled day shows 0
    private fun getProgress(day: HpDayData, isEnabled: Boolean): Double {
        // Worked examples with max 100: progress 95 shows 88, progress 100 shows 100, and progress
        // 40 on a disabled day shows 0. The 88 cap does not depend on the max, so progress 90 of
        // 200 also shows 88.
        return (if (day.progress.toFloat() >= day.maxProgress.toFloat()) {
            day.progress.toFloat()
        } else if (day.progress.toFloat() >= 88f) {
            88f
        } else {
            day.progress.toFloat()
        }).run {
            (if (isEnabled) {
                this
            } else {
                0
            }).toDouble()
        }
    }

    private fun updateSelection(pos: Int) {
        // Exactly one item is selected when pos is in range. An out-of-range pos clears every
        // selection.
        dataList.indices.forEach { index ->
            dataList[index].selected = index == pos
        }
        notifyDataSetChanged()
    }

    private fun setBackground(
        hpDayData: HpDayData,
        itemView: View,
    ) {
        // Every unselected item uses the normal drawable, whatever its type.
        val bg = if (hpDayData.selected) {
            when (hpDayData.type) {
                Type.START -> R.drawable.ic_hp_day_item_start
                Type.END -> R.drawable.ic_hp_day_item_end
                else -> R.drawable.ic_hp_day_item_middle
            }
        } else R.drawable.ic_hp_day_item_normal
        itemView.findViewById<ImageView>(R.id.itemBackground).setImageResource(bg)
    }

    private fun setPadding(hpDayData: HpDayData, itemView: View) {
        val itemBG = itemView.findViewById<ImageView>(R.id.itemBackground)
        if (hpDayData.selected) {
            // The selected item is lifted slightly, by 0.1dp of translationZ.
            itemView.translationZ = Utils.dpToPx(itemView.context, 0.1f)

            when (hpDayData.type) {
                Type.START -> itemBG.setPaddingRelative(
                    Utils.dpToPx(itemView.context, 12f).toInt(),
                    0,
                    Utils.dpToPx(itemView.context, 2f).toInt(),
                    0,
                )

                Type.END -> itemBG.setPaddingRelative(0, 0, Utils.dpToPx(itemView.context, 10f).toInt(), 0)
                Type.MIDDLE -> itemBG.setPadding(0, 0, Utils.dpToPx(itemView.context, 2f).toInt(), 0)
            }
        } else {
            itemView.translationZ = Utils.dpToPx(itemView.context, 0f)
            itemBG.translationZ = Utils.dpToPx(itemView.context, 0f)
            // Resetting the padding clears any offset left on a recycled view by an earlier
            // selected day.
            itemBG.setPaddingRelative(0, 0, 0, 0)
        }
    }

    @StabilityInferred(parameters = 0)
    class HpDaysViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun submitList(list: List<HpDayData>) {
        /**
         * The whole list is replaced and every item is rebound, with no diffing.
         */
        dataList = list
        notifyDataSetChanged()
    }

    fun isNotEmpty() = dataList.isNotEmpty()

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    fun getTasks(pos: Int): List<HpTask> = dataList[pos].tasksList

    fun updateSelectedItem(): Int {
        // Returns the position that HpDaysListBuilder picked, after marking it selected.
        val pos = with(HpDaysListBuilder) { dataList.setSelectedItem() }
        updateSelection(pos)
        notifyDataSetChanged()
        return pos
    }
}
