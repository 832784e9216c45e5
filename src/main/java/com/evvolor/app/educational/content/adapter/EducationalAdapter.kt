/*
 * Drives a RecyclerView of educational content rows held in dataList. Each row's ViewType ordinal
 * picks the holder that EducationalViewHolderManager builds, and that holder then binds itself
 * through EducationalVH. The adapter also fills in the AnalyticsAdapter hooks: a row name, which
 * rows may be reported, and a segment tag. New content arrives through update, which swaps the
 * list and lets DiffUtil dispatch the row changes.
 */
package com.evvolor.app.educational.content.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.app.adapters.AnalyticsAdapter

@SuppressLint("NotifyDataSetChanged")
class EducationalAdapter(var dataList: ArrayList<EducationalAdapterItem>,
                         private val onClickListener: (EducationalAdapterItem) -> Unit):
    AnalyticsAdapter<EducationalAdapterItem, RecyclerView.ViewHolder>() {

    constructor(onClickListener: (EducationalAdapterItem) -> Unit):
            this(ArrayList(), onClickListener)

    constructor():this(ArrayList(), {}) {}

    enum class ViewType{
        RecommendationItem,
        TopicItem,
        TypeList,
        EducationalItem,
        ViewMoreItem,
        LoadingItem,
        FooterItem,
        JourneyItem
    }

    override fun getItemName(position: Int): String {
        return if(position in dataList.indices) dataList[position].getItemName()
        else ""
    }

    override var useListExposedEvent: Boolean = false

    /**
     * Footer, loading, type list and journey rows are never reported, and neither is any position
     * outside the list.
     */
    override fun shouldReportItem(position: Int): Boolean {
        if(position in dataList.indices){
            return when (dataList[position].viewType){
                ViewType.FooterItem, ViewType.LoadingItem,
                ViewType.TypeList, ViewType.JourneyItem -> false
                else -> true
            }
        }
        return false
    }

    override fun getSegmentTag(): ArrayList<String> = arrayListOf(
        "educational_content"
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EducationalViewHolderManager.getViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val educationalItem = dataList[position]
        (holder as EducationalVH).bind(educationalItem, position, onClickListener, this)
    }

    override fun getItemViewType(position: Int): Int {
        return dataList[position].viewType.ordinal
    }

    /**
     * The list is swapped before dispatching because the notify calls can trigger binds that read
     * dataList. newList is kept by reference, not copied. Passing true asks DiffUtil to detect
     * moved rows as well.
     */
    fun update(newList: ArrayList<EducationalAdapterItem>) {
        val oldList = this.dataList
        this.dataList = newList
        val diffCallback = EducationalContentDiffUtil(newList, oldList)
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)
        diffResult.dispatchUpdatesTo(this)
    }
}
