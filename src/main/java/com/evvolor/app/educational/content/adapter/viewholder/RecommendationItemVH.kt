/*
 * Binds a recommended article card: it sets the title, loads the image into a clipped ImageView,
 * and lowers the card's elevation once the article is read. The callback given to loadImage hides
 * the placeholder lines and shows a text shadow. A tap goes through onEducationalItemClick, which
 * receives the adapter and this row's index along with the listener.
 */
package com.evvolor.app.educational.content.adapter.viewholder

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.adapter.EducationalVH
import com.evvolor.app.educational.content.model.RecommendationItem
import com.evvolor.app.educational.util.loadImage
import com.evvolor.app.educational.util.onEducationalItemClick
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.DictionaryTextView

class RecommendationItemVH(
    view: View
) : RecyclerView.ViewHolder(view), EducationalVH {

    override fun bind(
        educationalItem: EducationalAdapterItem,
        itemIndex: Int,
        onClickListener: (educationalItem: EducationalAdapterItem) -> Unit,
        adapter: EducationalAdapter?
    ) {
        val item = educationalItem as RecommendationItem
        itemView.apply {
            findViewById<DictionaryTextView>(R.id.articleTitle).setText(item.title)
            // Clipping to the outline lets the image follow the view's outline shape, such as
            // rounded corners from its background.
            findViewById<ImageView>(R.id.articleImage).clipToOutline = true
            loadImage(item.imageUrl, findViewById(R.id.articleImage)) {
                findViewById<ConstraintLayout>(R.id.blankLines).hide()
                findViewById<ConstraintLayout>(R.id.textShadow).show()
            }
            // Unread items get elevation 9f and read items 0f, so a read article sits flat.
            findViewById<ConstraintLayout>(R.id.imageContainer).elevation = if (item.isRead) 0f else 9f

            // The shared helper receives the item, listener, adapter and itemIndex, not just the
            // listener, so it can work with this row's position in the adapter.
            setOnClickListener {
                onEducationalItemClick(item, onClickListener, adapter, itemIndex)
            }
        }

    }
}
