/*
 * Binds a row for one content type: a title, then a nested list backed by a new EducationalAdapter
 * over the type's items, shortened with a view-more entry. Clicks from the nested adapter are
 * passed straight to the outer listener. The nested RecyclerView is tagged with the adapter's
 * segment tag and this row's index. A view-tree scroll listener makes it recompute item exposure
 * whenever scrolling changes.
 */
package com.evvolor.app.educational.content.adapter.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.adapter.EducationalVH
import com.evvolor.app.educational.content.model.EducationalContentType
import com.evvolor.app.educational.content.model.EducationalItem
import com.evvolor.app.educational.content.model.EducationalTypeListItem
import com.evvolor.app.educational.content.model.ViewMoreItem
import com.evvolor.app.presentation.common.view.EvvolorRecyclerView
import com.evvolor.core.dictionary.DictionaryTextView

class TypeListItemVH(
    view: View
) : RecyclerView.ViewHolder(view), EducationalVH {

    /**
     * Makes sure a recycled holder registers the view-tree scroll listener once, not once per
     * bind.
     */
    private var scrollListenerAdded = false

    override fun bind(
        educationalItem: EducationalAdapterItem,
        itemIndex: Int,
        onClickListener: (getEducationalItem: EducationalAdapterItem) -> Unit,
        adapter: EducationalAdapter?
    ) {
        val type = educationalItem as EducationalTypeListItem
        itemView.apply {
            findViewById<DictionaryTextView>(R.id.title).setText(type.type.text)
            val viewMoreItems = type.items.optimizeWithViewMore(type.type)
            // A new adapter is built on every bind, so the nested list is rebuilt from the current
            // item each time.
            val itemsAdapter = EducationalAdapter(viewMoreItems) {
                onClickListener(it)
            }

            findViewById<EvvolorRecyclerView>(R.id.educationalItemsRV).apply {
                setAdapter(itemsAdapter)
                segmentTag = itemsAdapter.getSegmentTag()
                // segmentCollectionRow receives the outer row index that was passed to bind.
                segmentCollectionRow = itemIndex
                setNestedRecyclerView(true)
            }

            if (!scrollListenerAdded) {
                scrollListenerAdded = true
                // The lambda looks up the nested list at scroll time, so it always works on
                // whatever adapter the latest bind set.
                itemView.viewTreeObserver.addOnScrollChangedListener {
                    findViewById<EvvolorRecyclerView>(R.id.educationalItemsRV).calculateItemExposure()
                }
            }
        }

    }

    // Lists of four or more are cut to the first three items followed by a "view more" entry.
    private fun ArrayList<EducationalItem>.optimizeWithViewMore(
        itemType: EducationalContentType
    ): ArrayList<EducationalAdapterItem> {
        // For example, 5 items give items 0 to 2 plus one ViewMoreItem, which is 4 entries. 3
        // items are copied unchanged, and no ViewMoreItem is added.
        if (this.size < 4) {
            return ArrayList(this)
        }
        // subList is only a view of the source list, so it is copied, then + appends the
        // ViewMoreItem and the result is wrapped in a new ArrayList.
        return ArrayList(ArrayList(this.subList(0, 3)) + ViewMoreItem(itemType))

    }

    companion object
}
