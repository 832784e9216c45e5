/*
 * Binds the footer row, which switches between a loading panel and an error panel depending on the
 * footer item's ErrorType. In the error case it fills the icon and text from that type. It also
 * wires the retry button to the adapter's click listener with the footer item itself, so the
 * caller can tell a retry apart from a content tap.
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
import com.evvolor.app.educational.content.model.EducationalFooterItem
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.error.ErrorType
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

class EducationalFooterVH(view: View): RecyclerView.ViewHolder(view), EducationalVH {
    override fun bind(
        educationalItem: EducationalAdapterItem,
        position: Int,
        onClickListener: (EducationalAdapterItem) -> Unit,
        adapter: EducationalAdapter?
    ) {
        // Throws ClassCastException if a row with the FooterItem view type carries a different
        // item class.
        val type = (educationalItem as EducationalFooterItem).type
        with(itemView) {
            when (type) {
                ErrorType.Loading -> {
                    AppUtils.hide(findViewById<ConstraintLayout>(R.id.error))
                    AppUtils.show(findViewById<ConstraintLayout>(R.id.loading))
                }
                else -> {
                    AppUtils.show(findViewById<ConstraintLayout>(R.id.error))
                    AppUtils.hide(findViewById<ConstraintLayout>(R.id.loading))

                    // The icon and text are only set when the type provides them.
                    type.icon?.let { findViewById<ImageView>(R.id.errorIcon).setImageResource(it) }
                    type.textKey?.let {
                        findViewById<DictionaryTextView>(R.id.errorText).setTextKey(it)
                    }
                    // The Loading branch sets no retry listener.
                    findViewById<DictionaryButton>(R.id.retryButton).setOnClickListener {
                        onClickListener.invoke(educationalItem)
                    }
                }
            }
        }
    }
}
