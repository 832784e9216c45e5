/*
 * Shows a fixed pair of static onboarding pages. getItemViewType gives type 0 to position 0 and
 * type 1 to any later position, and onCreateViewHolder inflates the matching layout for each type.
 * onBindViewHolder does nothing, because the holders carry no data, so each page's content comes
 * only from its layout.
 */
package com.evvolor.app.onboarding.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R

@StabilityInferred(parameters = 0)
class OBTransitionAdapter: RecyclerView.Adapter<OBTransitionAdapter.EmptyViewHolder>() {
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EmptyViewHolder {
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.ob_tran_1_out_of_2_layout, parent, false)
            EmptyViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.ob_tran_2_out_of_2_layout, parent, false)
            EmptyViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if(position == 0) {
            0
        } else {
            // every position after the first shares the second layout
            1
        }
    }

    override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) {
    }

    override fun getItemCount(): Int {
        // Fixed at two items, one per layout type: position 0 shows the first page and position 1
        // the second.
        return 2
    }

    companion object
}
