/*
 * Shows the More menu as a RecyclerView list of MoreData rows. getItemViewType maps each row's
 * MoreTypes value to a view type from 0 to 3, and onCreateViewHolder inflates the matching header,
 * domain, other or footer layout. onBindViewHolder hands the row to MoreVH.bind, which fills in
 * the icon and text and attaches listeners that report taps through onClick. updateList swaps in a
 * new list and redraws every row.
 */
package com.evvolor.app.more.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.more.model.MoreData
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder

class MoreAdapter(
    private val activity: EvvolorActivity?,
    private var itemList: List<MoreData>,
    val onClick: (MoreData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {}

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Every view type shares the MoreVH holder, so bind looks views up with safe calls, and a
     * layout without an icon or text view is simply skipped.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 ->
                MoreVH(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.more_list_header, parent, false)
                )

            1 ->
                MoreVH(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.more_domain_item_list, parent, false)
                )

            2 ->
                MoreVH(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.more_other_item_list, parent, false)
                )

            3 -> MoreVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.more_list_footer, parent, false)
            )

            else -> {
                MoreVH(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.more_domain_item_list, parent, false)
                )
            }
        }
    }

    /**
     * These numbers must match the branches of onCreateViewHolder; adding a MoreTypes value makes
     * this when non-exhaustive until it gets a number and a layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position].action) {
            MoreTypes.HEADER -> 0
            MoreTypes.DOMAIN -> 1
            MoreTypes.OTHER -> 2
            MoreTypes.FOOTER -> 3
        }
    }


    /**
     * The cast holds because onCreateViewHolder only ever creates MoreVH.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MoreVH).bind(itemList[position], position)
    }

    inner class MoreVH(itemView: View) : BindableViewHolder<MoreData>(itemView) {
        override fun bind(data: MoreData, position: Int) {
            itemView.findViewById<ImageView>(R.id.moreIconItem)?.setImageResource(data.imageRes)
            // When the dictionary has an entry for textKey, the view is taken as a
            // DictionaryTextView and given the key; otherwise textKey is shown as literal text,
            // which is how rows whose text is not a dictionary key get displayed.
            Dictionary.getOrNull(data.textKey)?.let {
                itemView.findViewById<DictionaryTextView?>(R.id.moreTextItem)
                    ?.setTextKey(data.textKey)
            } ?: itemView.findViewById<TextView?>(R.id.moreTextItem)
                ?.let {
                    it.text = data.textKey
                }

            // Only domain and other rows are tappable and headers get no listener; a footer gets
            // listeners only when its image resource is 0, which is how MenuOrder marks the
            // version footer.
            if (data.action == MoreTypes.DOMAIN || data.action == MoreTypes.OTHER) {
                itemView.setOnClickListener {
                    onClick(data)
                }
            } else
                if (data.action == MoreTypes.FOOTER && data.imageRes == 0) {// version footer
                    // Returning true consumes the long press after it is reported through onClick.
                    itemView.setOnLongClickListener {
                        onClick(data)
                        true
                    }
                    var doubleClick = false
                    // A first tap arms doubleClick for 2000 ms, and a second tap inside that
                    // window shows a long toast with the UserEvvolor id and userId on two lines.
                    // Example: taps at 0 ms and 1500 ms show it, but taps at 0 ms and 2500 ms do
                    // not, because the reset posted by the first tap has already run.
                    itemView.setOnClickListener {
                        if (doubleClick) {
                            Toast.makeText(
                                itemView.context,
                                UserEvvolor.getInstance().id + "\n" + UserEvvolor.getInstance().userId,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        doubleClick = true
                        Handler().postDelayed({
                            doubleClick = false
                        }, 2000)
                    }
                }
        }
    }

    /**
     * Keeps the given list reference and redraws all rows, since no per-item change is computed.
     */
    fun updateList(list: List<MoreData>) {
        itemList = list
        notifyDataSetChanged()
    }

    /**
     * Order matters: getItemViewType turns these values into view types 0 to 3.
     */
    enum class MoreTypes {
        HEADER,
        DOMAIN,
        OTHER,
        FOOTER
    }
}
