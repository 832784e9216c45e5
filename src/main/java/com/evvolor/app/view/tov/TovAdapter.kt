/*
 * Binds at most five carousel items, each showing dictionary text with the user's first name
 * filled in, plus an optional image and background. Clicks are wired only for items with a
 * redirect target. A click reports an analytics event and passes that target to onTovClick, which
 * is read at click time, so a callback set later still applies.
 */
package com.evvolor.app.view.tov

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.textParsing.TextParser
import kotlinx.android.synthetic.main.tov_view_item.view.*

class TovAdapter :
    ListAdapter<TovModel, TovAdapter.TovItem>(diffUtilTovModel) {
    var onTovClick: ((String) -> Unit)? = null

    override fun submitList(list: List<TovModel>?) {
        // Lists longer than five are cut to their first five, so 8 items bind items 0–4; null is
        // passed on unchanged.
        if ((list?.size ?: 0) > 5) {
            super.submitList(list?.take(5))
        } else {
            super.submitList(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TovItem {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tov_view_item, parent, false)
        return TovItem(view)
    }

    override fun onBindViewHolder(holder: TovItem, position: Int) {
        getItem(position).run {
            holder.bind(this)
        }
    }

    inner class TovItem(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(tovModel: TovModel) {
            // Background and image are cleared when absent, so a recycled holder does not keep
            // the previous item's drawables.
            tovModel.background?.let{
                itemView.parentItem.background = ContextCompat.getDrawable(itemView.context, it)
            } ?: run {
                itemView.parentItem.background = null
            }
            tovModel.image?.let{
                itemView.imageView10.setImageResource(it)
            } ?: run {
                itemView.imageView10.setImageDrawable(null)
            }

            // The placeholder is replaced in the raw dictionary text before TextParser.parse runs,
            // so the name goes through parsing with the rest of the text.
            itemView.content.text = TextParser.parse(Dictionary.get(tovModel.contentKey).replace(
                "[first_name]",
                UserEvvolor.getInstance().getfNameUser()
            ))
            tovModel.redirectTo?.let{ domain ->
                itemView.setOnClickListener {
                    Segment.reportButton("JITAI", Pair.create("selected_domain", domain))
                    onTovClick?.invoke(domain)
                }
            } ?: run {
                // Clearing the listener stops a recycled holder from still redirecting to a
                // previous item's target.
                itemView.setOnClickListener(null)
            }
        }
    }
}
