/*
 * Shows a flat list of lessons as rows with a title and a read marker, and opens the lesson's URL
 * in a web page when a row is tapped. The first tap on an unread lesson calls the listener with
 * its lesson number and marks the lesson read before opening the page. As a result, the callback
 * fires once per lesson object.
 */
package com.evvolor.app.educational.lessons.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.adapters.AnalyticsAdapter
import com.evvolor.app.educational.lessons.model.LessonGroup
import com.evvolor.app.webview.WebActivity
import com.evvolor.app.webview.action.WebViewAction
import com.evvolor.app.webview.action.WebViewActionListener
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
@SuppressLint("NotifyDataSetChanged")
class LessonsAdapter(
    val dataList: List<LessonGroup.Lesson>,
    private val listener: (Int) -> Unit,
) : AnalyticsAdapter<LessonGroup.Lesson, RecyclerView.ViewHolder>(), WebViewActionListener {

    override var useListExposedEvent = false

    override fun getSegmentTag(): ArrayList<String> = arrayListOf("educational_content")

    @StabilityInferred(parameters = 0)
    class EdInnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EdInnerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(com.abbott.adc.freestyle.mfs.us.R.layout.ed_lesson_item, parent, false)
        )

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<DictionaryTextView>(R.id.titleLbl).text =
            dataList[position].title
        holder.itemView.findViewById<ImageView>(R.id.imageCompleted).isSelected =
            dataList[position].isRead
        holder.itemView.setOnClickListener {
            // The lesson is looked up again in dataList at tap time. The flag flipped here is
            // therefore on the same object that later binds and the parent adapter read.
            val lesson = dataList[position]
            if (!lesson.isRead) {
                listener.invoke(lesson.lessonNum)
                lesson.isRead = true
            }
            // The page opens on every tap, whether the lesson is read or not. The group title is
            // used as the page title, falling back to the lesson title when it is null. This
            // adapter is passed as the action listener.
            WebActivity.openWebPage(
                holder.itemView.context,
                lesson.groupTitle ?: lesson.title,
                dataList[position].url,
                "Lessons Webpage",
                actionListener = this
            )
        }
    }

    override fun getAction() = WebViewAction.Lessons

    /**
     * A position outside the list yields an empty name instead of throwing.
     */
    override fun getItemName(position: Int): String =
        if (position in dataList.indices) dataList[position].title else ""
}
