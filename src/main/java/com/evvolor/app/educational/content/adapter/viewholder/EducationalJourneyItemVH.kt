/*
 * Binds a journey row from a RecommendationItem and shows only its title. Unlike article rows, a
 * tap here also hands the adapter and the bind-time position to onEducationalItemClick.
 */
package com.evvolor.app.educational.content.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.app.R
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.adapter.EducationalVH
import com.evvolor.app.educational.content.model.RecommendationItem
import com.evvolor.app.educational.util.onEducationalItemClick
import com.evvolor.core.dictionary.DictionaryTextView

class EducationalJourneyItemVH(view: View): RecyclerView.ViewHolder(view), EducationalVH {

    override fun bind(educationalItem: EducationalAdapterItem, position: Int, onClickListener: (EducationalAdapterItem) -> Unit, adapter: EducationalAdapter?) {
        // Rows with the JourneyItem view type must hold a RecommendationItem, or the cast throws.
        val item = (educationalItem as RecommendationItem)
        with(itemView) {
            findViewById<DictionaryTextView>(R.id.title).setText(item.title)
            setOnClickListener {
                // position is captured when the row is bound, not read again at tap time.
                onEducationalItemClick(item, onClickListener, adapter, position)
            }
        }
    }
}
