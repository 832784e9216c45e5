/*
 * Binds a loading placeholder row in the educational list. Depending on the loading item's
 * isTopicsView flag, it shows either a shimmer for a topic tile or a grid for content items, and
 * hides the other.
 */
package com.evvolor.app.educational.content.adapter.viewholder

import android.view.View
import android.widget.GridLayout

import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.adapter.EducationalVH
import com.evvolor.app.educational.content.model.EducationalLoadingItem
import com.evvolor.app.educational.content.view.ShimmerView
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show

class EducationalLoadingVH(
    view: View
) : RecyclerView.ViewHolder(view), EducationalVH {

    override fun bind(
        educationalItem: EducationalAdapterItem,
        position: Int,
        onClickListener: (educationalItem: EducationalAdapterItem) -> Unit,
        adapter: EducationalAdapter?
    ) {
        // The unchecked cast throws ClassCastException if any other item type reaches this holder.
        // The click listener and adapter are not used here.
        val loadingItem = educationalItem as EducationalLoadingItem
        itemView.apply {
            // Both branches set both views, so a recycled holder never keeps the visibility from
            // its previous bind.
            if (loadingItem.isTopicsView) {
                findViewById<ShimmerView>(R.id.topic).show()
                findViewById<GridLayout>(R.id.contentItem).hide()
            } else {
                findViewById<ShimmerView>(R.id.topic).hide()
                findViewById<GridLayout>(R.id.contentItem).show()
            }
        }
    }
}
