/*
 * Binds a fixed list of weekly goals to rows. Each row shows either a circular progress ring or a
 * completion image, chosen by the goal's isCompleted flag. The list is passed in at construction
 * and this class has no method to replace it, so the row count is always the size of that list.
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
import com.evvolor.app.hp.model.WeeklyGoalData
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
class GoalsAdapter(private val dataList: List<WeeklyGoalData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GoalsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.weekly_goal_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val weeklyGoalData = dataList[position]
        holder.itemView.run {
            // Progress is set even for completed goals, where the ring is then hidden.
            findViewById<CircularProgressIndicator>(R.id.progressBar).setProgress(weeklyGoalData.progress, weeklyGoalData.maxProgress)
            findViewById<DictionaryTextView>(R.id.title).text = weeklyGoalData.getText()
            // Both branches set the visibility of both views, because a recycled row keeps the
            // state left by the goal it showed before.
            if (weeklyGoalData.isCompleted) {
                AppUtils.hide(findViewById<CircularProgressIndicator>(R.id.progressBar))
                AppUtils.show(findViewById<ImageView>(R.id.completeProgress))
            } else {
                AppUtils.show(findViewById<CircularProgressIndicator>(R.id.progressBar))
                AppUtils.hide(findViewById<ImageView>(R.id.completeProgress))
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The holder keeps no view references, so every bind looks up its views again with
     * findViewById.
     */
    @StabilityInferred(parameters = 0)
    class GoalsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
