/*
 * Shows home page tasks in a list adapter that diffs items with the callback from
 * getDiffUtilHpTask and reports analytics through its AnalyticsListAdapter base. Each row is bound
 * by a new HpTaskViewBinder, and a click passes only the task's type to onClick. The item name
 * used for analytics is the task type's enum name.
 */
package com.evvolor.app.hp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.adapters.AnalyticsListAdapter
import com.evvolor.app.hp.builder.HpTaskViewBinder
import com.evvolor.app.hp.model.HpTask
import com.evvolor.coreui.BindableViewHolder

import java.util.ArrayList

@StabilityInferred(parameters = 0)
class HpTasksAdapter(val onClick: (HpTask.Type) -> Unit) :
    AnalyticsListAdapter<HpTask, HpTasksAdapter.HpTaskVH>(getDiffUtilHpTask()) {

    override var useListExposedEvent: Boolean = false
    private var segmentTag: ArrayList<String>? = null

    override fun getItemName(position: Int): String {
        // Out-of-range positions return an empty name instead of throwing, so -1 gives "".
        return if (position < 0 || position >= itemCount) {
            ""
        } else {
            getItem(position).type.name
        }
    }

    override fun getSegmentTag(): ArrayList<String> {
        // When no tag is set, an empty list is returned.
        return segmentTag ?: arrayListOf()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): HpTaskVH {
        return HpTaskVH(
            LayoutInflater.from(parent.context).inflate(R.layout.hp_task_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: HpTaskVH, position: Int) {
        holder.bind(getItem(position), position)
    }

    /**
     * An inner class, so bind can reach the outer adapter's onClick.
     */
    inner class HpTaskVH(itemView: View) : BindableViewHolder<HpTask>(itemView) {
        override fun bind(data: HpTask, position: Int) {
            HpTaskViewBinder()
                .setTask(data)
                .setView(itemView)
                .setOnClickListener {
                    // Only the type is forwarded, so the callback cannot tell apart two tasks that
                    // share a type.
                    onClick(data.type)
                }
                .bind()
        }
    }
}
