/*
 * Shows lesson groups as expandable rows, each with a title, a progress bar, a percentage, a read
 * count and a nested LessonsAdapter over the group's lessons. Expansion state lives on each
 * group's isOpen flag. The constructor sets the initial state, a tap toggles it, and each bind
 * shows or hides the nested list to match. When a lesson is read in the nested list, its callback
 * forwards the lesson number to this adapter's listener, marks the lesson read and rebinds the
 * parent row, so the progress figures update.
 */
package com.evvolor.app.educational.lessons.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.adapters.AnalyticsAdapter
import com.evvolor.app.educational.lessons.model.LessonGroup
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.common.view.EvvolorRecyclerView
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
@SuppressLint("NotifyDataSetChanged")
class LessonsGroupsAdapter(
    val dataList: List<LessonGroup>,
    private val listener: (Int) -> Unit,
) : AnalyticsAdapter<LessonGroup, LessonsGroupsAdapter.EdParentViewHolder>() {

    override var useListExposedEvent = false
        set


    init {
        setDefaultExpand()
    }

    override fun getSegmentTag(): ArrayList<String> = arrayListOf("educational_content")

    @StabilityInferred(parameters = 0)
    class EdParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The listener is kept on the holder so that a recycled holder adds its scroll listener
        // only once, not on every bind.
        var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EdParentViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(com.abbott.adc.freestyle.mfs.us.R.layout.ed_lessons_parent_rv_layout, parent, false)
        )

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: EdParentViewHolder, position: Int) {
        val itemView = holder.itemView
        val dataItem = dataList[position]
        val size = dataItem.items.size
        val numberRead = dataItem.items.filter { it.isRead }.size
        // For example, 3 of 4 read gives 3/4f = 0.75, times 100 = 75, shown as "75%" and "3/4". An
        // empty group computes 0/0f = NaN, which toInt() turns into 0.
        val percentCompleted = (100 * (numberRead / size.toFloat())).toInt()
        itemView.findViewById<DictionaryTextView>(R.id.titleLbl).text = dataItem.title
        // The check mark is hidden on every bind and shown again only in the all-read branch
        // below, so a recycled row never keeps a stale mark.
        itemView.findViewById<ImageView>(R.id.imageCompleted).hide()
        // The arrow rotation (180 when open, 0 when closed) and the nested list's visibility both
        // follow isOpen.
        if (dataItem.isOpen) {
            itemView.findViewById<ImageView>(R.id.extendableArrowWeight).rotation = 180F
            itemView.findViewById<EvvolorRecyclerView>(R.id.edRv).show()
        } else {
            itemView.findViewById<ImageView>(R.id.extendableArrowWeight).rotation = 0F
            itemView.findViewById<EvvolorRecyclerView>(R.id.edRv).hide()
        }
        // The default drawable and colour are reset on every bind because the branches below
        // override them.
        itemView.findViewById<ProgressBar>(R.id.progressBarCompleted).apply {
            progress = percentCompleted
            progressDrawable =
                ContextCompat.getDrawable(context, com.abbott.adc.freestyle.mfs.us.R.drawable.weight_progressbar)
        }
        itemView.findViewById<DictionaryTextView>(R.id.percentageCompletedLbl).apply {
            text = "$percentCompleted%"
            show()
        }
        itemView.findViewById<DictionaryTextView>(R.id.lessonsCountLbl).apply {
            setTextKey("Lessons_parts", "$numberRead/$size")
            // Set color programmatically
            setTextColor(ContextCompat.getColor(context, com.abbott.adc.freestyle.mfs.us.R.color.primary_1_4))
        }
        
        when {
            // An unread group, including an empty one, gets the grey count. A fully read group
            // gets the blue bar and the check mark, and its percentage is hidden. Partly read
            // groups keep the defaults.
            numberRead == 0 -> {
                itemView.findViewById<DictionaryTextView>(R.id.lessonsCountLbl)
                    .setTextColor(ContextCompat.getColor(itemView.context, com.abbott.adc.freestyle.mfs.us.R.color.grey_3))
            }
            numberRead == size -> {
                itemView.findViewById<DictionaryTextView>(R.id.lessonsCountLbl)
                    .setTextColor(ContextCompat.getColor(itemView.context, com.abbott.adc.freestyle.mfs.us.R.color.primary_3_4))
                itemView.findViewById<ProgressBar>(R.id.progressBarCompleted)
                    .progressDrawable =
                    ContextCompat.getDrawable(itemView.context, com.abbott.adc.freestyle.mfs.us.R.drawable.progressbar_blue)
                itemView.findViewById<ImageView>(R.id.imageCompleted).show()
                itemView.findViewById<DictionaryTextView>(R.id.percentageCompletedLbl).hide()
            }
        }

        // The tap flips isOpen, reports the new state with the group title and rebinds only this
        // row.
        itemView.setOnClickListener {
            val group = dataList[position]
            group.isOpen = !group.isOpen
            reportCollapsableSegment(group)
            notifyItemChanged(position)
        }
        val lessons = dataItem.items
        // A nested adapter is built on each bind over this group's own lesson list. Its callback
        // marks the first lesson with that number as read and rebinds this row so the count and
        // bar update.
        val recyclerViewAdapter = LessonsAdapter(lessons) { id ->
            listener.invoke(id)
            lessons.first { it.lessonNum == id }.isRead = true
            notifyItemChanged(position)
        }
        itemView.findViewById<EvvolorRecyclerView>(R.id.edRv).adapter = recyclerViewAdapter
        itemView.findViewById<EvvolorRecyclerView>(R.id.edRv).segmentTag = recyclerViewAdapter.getSegmentTag()
        itemView.findViewById<EvvolorRecyclerView>(R.id.edRv).setNestedRecyclerView(true)
        // The null check keeps one listener per recycled holder. Any view-tree scroll then
        // recalculates the nested list's item exposure.
        if (holder.scrollListener == null) {
            val scrollListener = ViewTreeObserver.OnScrollChangedListener {
                itemView.findViewById<EvvolorRecyclerView>(R.id.edRv).calculateItemExposure()
            }
            holder.scrollListener = scrollListener
            itemView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
    }

    private fun reportCollapsableSegment(expandableJsonModel: LessonGroup) {
        AnalyticsUtils.reportCollapsableCell(expandableJsonModel.isOpen, expandableJsonModel.title, getSegmentTag())
    }

    /**
     * A single group starts expanded. With any other count, every group starts collapsed.
     */
    private fun setDefaultExpand() {
        if (dataList.size == 1) {
            dataList[0].isOpen = true
        } else {
            for (item in dataList) {
                item.isOpen = false
            }
        }
    }

    override fun getItemName(position: Int): String =
        if (position in dataList.indices) dataList[position].title else ""

}
