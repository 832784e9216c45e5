/*
 * Binds a topic tile: the title is set from a dictionary key, the image is loaded into a clipped
 * ImageView, and the loadImage callback shows a text shadow. Unlike recommendation cards, a tap
 * calls the listener directly with the topic and ignores the adapter and index.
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
import com.evvolor.app.educational.content.model.EducationalTopicItem
import com.evvolor.app.educational.util.loadImage
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.DictionaryTextView

class TopicItemVH(
    view: View
) : RecyclerView.ViewHolder(view), EducationalVH {

    override fun bind(
        educationalItem: EducationalAdapterItem,
        itemIndex: Int,
        onClickListener: (getEducationalItem: EducationalAdapterItem) -> Unit,
        adapter: EducationalAdapter?
    ) {
        // The unchecked cast throws ClassCastException if any other item type is routed to this
        // holder.
        val topic = educationalItem as EducationalTopicItem
        itemView.apply {
            // Topics carry a key rather than ready text, so the title is set with setTextKey
            // instead of setText.
            findViewById<DictionaryTextView>(R.id.title)
                .setTextKey(topic.titleKey)
            findViewById<ImageView>(R.id.topicImage).clipToOutline = true
            loadImage(topic.imageUrl, findViewById(R.id.topicImage)) {
                findViewById<ConstraintLayout>(R.id.textShadow).show()
            }
            // Each bind replaces the row's click listener, so a recycled view always reports the
            // topic it was bound to last.
            setOnClickListener {
                onClickListener(topic)
            }
        }
    }
}
