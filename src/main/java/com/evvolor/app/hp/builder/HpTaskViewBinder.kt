/*
 * Fills one task row view from an HpTask: the progress bar, title, icon and status text, plus a
 * click handler that logs an analytics event before running the caller's action. setView must come
 * before setOnClickListener and bind. setTask must come before bind and before any click. Both are
 * needed because the view and task are lateinit. The row's child views are looked up once in
 * setView, and any that are absent are skipped through the null-safe calls.
 */
package com.evvolor.app.hp.builder

import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.hp.model.HpTask
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
internal class HpTaskViewBinder {
    private var statusText: DictionaryTextView? = null
    private var actionIcon: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var domainText: DictionaryTextView? = null
    private var icon: ImageView? = null

    private lateinit var task: HpTask
    private lateinit var hpTaskView: View

    fun setTask(task: HpTask) = apply { this.task = task }

    fun setView(hpTaskView: View) = apply {
        this.hpTaskView = hpTaskView
        statusText = hpTaskView.findViewById(R.id.statusText)
        progressBar = hpTaskView.findViewById(R.id.taskPB)
        domainText = hpTaskView.findViewById(R.id.title)
        icon = hpTaskView.findViewById(R.id.domainIcon)
        actionIcon = hpTaskView.findViewById(R.id.actionIcon)
    }

    fun setOnClickListener(action: () -> Unit) = apply {
        hpTaskView.setOnClickListener {
            Pair.create("selected_domain", task.type.name).also {
                Segment.reportButton("task cell", it)
            }
            action()
        }
    }

    fun bind() {
        val isComplete = task.status == HpTask.Status.Completed
        val type = task.type

        progressBar?.max = task.maxProgress
        progressBar?.progress = task.progress

        domainText?.setTextKey(type.text)
        icon?.setImageResource(type.icon)

        // isSelected mirrors completion, so the status view can switch its look through the
        // selected state.
        statusText?.run {
            setStatusText(this)
            isSelected = isComplete
        }

        if (isComplete) {
            progressBar?.setStatus(HpTask.Status.Completed)
            // This replaces the progress text written just above, so a completed row shows only
            // the completed label.
            statusText?.setTextKey("Home_day_tasks_completed")
        } else {
            progressBar?.setStatus(HpTask.Status.InProgress)
        }
    }

    /**
     * Weight and Nutrition texts take the [tasks_done] and [tasks_todo] placeholders; other types
     * get a single value, such as "2/3" for progress 2 of 3.
     */
    private fun setStatusText(textView: DictionaryTextView) = when (task.type) {
        HpTask.Type.Weight,
        HpTask.Type.Nutrition -> {
            val params = mapOf(
                "[tasks_done]" to task.progress.toString(),
                "[tasks_todo]" to task.maxProgress.toString()
            )
            textView.setTextKey(task.type.statusText, replacement = params)
        }

        else -> {
            val progressString = "${task.progress}/${task.maxProgress}"
            textView.setTextKey(task.type.statusText, value = progressString)
        }
    }
}
