/*
 * Binds both the regular educational article rows and the view more row, choosing by item class
 * rather than by view type. An article row gets a title, a clipped image loaded from its URL, and
 * an elevation that shows its read state, and it hands taps to onEducationalItemClick. The view
 * more row reports a Segment button event before passing itself to the click listener.
 */
package com.evvolor.app.educational.content.adapter.viewholder

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.adapter.EducationalVH
import com.evvolor.app.educational.content.model.EducationalItem
import com.evvolor.app.educational.content.model.ViewMoreItem
import com.evvolor.app.educational.util.loadImage
import com.evvolor.app.educational.util.onEducationalItemClick
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView

class EducationalItemVH(view: View) : RecyclerView.ViewHolder(view), EducationalVH {

    companion object;

    override fun bind(educationalItem: EducationalAdapterItem, position: Int, onClickListener: (EducationalAdapterItem) -> Unit, adapter: EducationalAdapter?) {
        // Any item that is not a ViewMoreItem must be an EducationalItem, or the cast throws.
        when(educationalItem){
            is ViewMoreItem -> bindViewMoreItem(educationalItem, onClickListener)
            else -> bindEducationalItem(educationalItem as EducationalItem, onClickListener)
        }
    }

    private fun bindEducationalItem(item: EducationalItem, onClickListener: (EducationalAdapterItem) -> Unit) {
        with(itemView) {
            findViewById<DictionaryTextView>(R.id.title).setText(item.title)
            // Clipping to the outline makes the image follow the shape of the view's background.
            findViewById<ImageView>(R.id.articleImage).setClipToOutline(true)
            loadImage(
                item.imageUrl,
                findViewById(R.id.articleImage)
            ) {
                // Runs as the callback given to loadImage and swaps the placeholder lines for the
                // text shadow.
                AppUtils.hide(findViewById<ConstraintLayout>(R.id.blankLines))
                AppUtils.show(findViewById<ConstraintLayout>(R.id.textShadow))
            }
            // Unread items sit raised at 9, and read ones lie flat at 0.
            findViewById<ConstraintLayout>(R.id.imageContainer).elevation =
                if (item.isRead) 0F else 9F

            setOnClickListener { onEducationalItemClick(item, onClickListener) }
        }
    }

    private fun bindViewMoreItem(item: ViewMoreItem, onClickListener: (EducationalAdapterItem) -> Unit) {
        with(itemView) {
            findViewById<ImageView>(R.id.image).setClipToOutline(true)
            findViewById<ConstraintLayout>(R.id.imageContainer).elevation = 9F

            setOnClickListener {
                // The event is reported before the listener runs.
                Segment.reportButton("Educational_content_view_more_button")
                onClickListener.invoke(item)
            }
        }
    }
}
