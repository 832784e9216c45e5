/*
 * Lists added foods, each with a delete button, and adds a trailing show-more row to lists of more
 * than five foods. That row switches between the first five foods and the full list. updateList
 * keeps the full list in addedItems and submits a trimmed or full copy through ListAdapter
 * diffing. A show-more click flips the adapter-wide isExpanded flag and calls updateList again
 * with the saved list. Delete clicks pass the holder's position at click time to deleteListener.
 * getItemName and getSegmentTag supply values to the AnalyticsListAdapter base.
 */
package com.evvolor.app.presentation.nutrition.adapter.meal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.app.adapters.AnalyticsListAdapter
import com.evvolor.app.databinding.ViewAddedFoodItemBinding
import com.evvolor.app.databinding.ViewShowMoreBinding
import com.evvolor.app.presentation.nutrition.adapter.diffutil.FoodDiffCallback
import com.evvolor.app.presentation.nutrition.model.meal.AddedFoodItem
import com.evvolor.app.util.AppUtils
import com.evvolor.coreui.BindableViewHolder

class AddedFoodItemsAdapter(
    private val deleteListener: (Int) -> Unit
) : AnalyticsListAdapter<AddedFoodItem, RecyclerView.ViewHolder>(FoodDiffCallback()) {

    /**
     * This flag is stored on the adapter, not on a holder, so it carries over to later updateList
     * calls with new data.
     */
    private var isExpanded = false
    /**
     * The JvmName gives this getter a different JVM name, so it does not clash with the
     * getSegmentTag() override below.
     */
    @get:JvmName("segmentTagOrNull")
    var segmentTag: ArrayList<String>? = null
    /**
     * When no tag has been set, this returns a new empty list instead of null.
     */
    override fun getSegmentTag(): ArrayList<String> = segmentTag ?: arrayListOf()
    override var useListExposedEvent: Boolean = false
    private var addedItems = arrayListOf<AddedFoodItem>()

    companion object {
        private const val VIEW_TYPE_FOOD = 0
        private const val VIEW_TYPE_SHOW_MORE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_SHOW_MORE) {
            val binding = ViewShowMoreBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ShowMoreVH(binding)
        } else {
            val binding = ViewAddedFoodItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            FoodItemVH(binding)
        }
    }

    /**
     * The casts depend on getItemViewType sending only ShowMore items to ShowMoreVH. Any other
     * pairing would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ShowMoreVH) {
            holder.bind(currentList[position] as AddedFoodItem.ShowMore, position)
        } else {
            (holder as FoodItemVH).bind(currentList[position] as AddedFoodItem.AddedFood, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (currentList[position]) {
            is AddedFoodItem.ShowMore -> VIEW_TYPE_SHOW_MORE
            else -> VIEW_TYPE_FOOD
        }
    }

    override fun getItemName(position: Int): String {
        val item = currentList[position]
        return if (item is AddedFoodItem.AddedFood) {
            // A null displayName falls back to "Food", and the show-more row always gets a fixed
            // label.
            item.food.displayName ?: "Food"
        } else {
            "Show more button"
        }
    }

    inner class ShowMoreVH(private val binding: ViewShowMoreBinding) :
        BindableViewHolder<AddedFoodItem.ShowMore>(binding.root) {

        override fun bind(data: AddedFoodItem.ShowMore, position: Int) {
            binding.showMoreButton.apply {
                // The key is set from isExpanded on every bind, so a recycled button shows the
                // current state.
                setTextKey(if (isExpanded) "See_less_button" else "See_more_button")
                AppUtils.underline(this)
                setOnClickListener {
                    isExpanded = !isExpanded
                    setTextKey(if (isExpanded) "See_less_button" else "See_more_button")
                    AppUtils.underline(this)
                    // Passing the saved full list back lets updateList pick five rows or all rows
                    // according to the new flag.
                    updateList(addedItems)
                }
            }
        }
    }

    inner class FoodItemVH(private val binding: ViewAddedFoodItemBinding) :
        BindableViewHolder<AddedFoodItem.AddedFood>(binding.root) {

        override fun bind(data: AddedFoodItem.AddedFood, position: Int) {
            binding.foodNameLabel.text = AppUtils.capitalizeFirstLetter(data.food.displayName)

            binding.deleteButton.apply {
                setOnClickListener {
                    // adapterPosition is read when the click happens, not taken from the bound
                    // position, so the index follows rows that diffing has moved.
                    deleteListener(adapterPosition)
                }
                // The adapter's tag is copied onto the button's own segmentTag property.
                segmentTag = this@AddedFoodItemsAdapter.segmentTag
            }
        }
    }

    fun updateList(addedFoods: List<AddedFoodItem>) {
        // Copying the list keeps later changes to the caller's list from reaching the saved
        // addedItems.
        addedItems = ArrayList(addedFoods)
        // Longer lists get a trailing show-more row; collapsed they show only the first five items
        if (addedFoods.size <= 5) {
            // A list of exactly five foods shows no show-more row.
            submitList(addedFoods)
        } else {
            // With 8 foods, the collapsed view submits 5 foods plus show-more, which is 6 rows.
            // The expanded view submits 8 foods plus show-more, which is 9 rows.
            if (isExpanded) {
                submitList(addedFoods + AddedFoodItem.ShowMore)
            } else {
                submitList(addedFoods.take(5) + AddedFoodItem.ShowMore)
            }
        }
    }
}
