/*
 * Regroups the search results into a branded section and an unbranded section, each headed by a
 * title row, and drives the list from that merged list instead of the parent's own list. Each time
 * the parent's current list changes, onCurrentListChanged rebuilds mergedList and then passes the
 * call on to the parent. Item count, view types, binding and item names all index into mergedList.
 * View type 0 creates a title holder; any other type is created by the parent, and food rows are
 * bound and then have hideInfo called.
 */
package com.evvolor.app.presentation.nutrition.adapter.meal

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred

import com.evvolor.app.databinding.ViewTitleLayoutBinding
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.coreui.BindableViewHolder

@StabilityInferred(parameters = 0)
class BrandedSearchFoodsAdapter(
    onAddFoodItem: (SearchableFoodItem, (Boolean) -> Unit) -> Unit,
    onEditItem: (SearchableFoodItem, () -> Unit) -> Unit
) : SearchFoodsAdapter(onAddFoodItem, onEditItem) {

    sealed class SearchableFoodItemWrapper {
        data class Title(val key: String) : SearchableFoodItemWrapper()
        data class Item(val item: SearchableFoodItem) : SearchableFoodItemWrapper()
    }

    /**
     * Empty until the first onCurrentListChanged call, so the adapter reports zero rows before
     * then.
     */
    private var mergedList: List<SearchableFoodItemWrapper> = emptyList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindableViewHolder<Nothing> {
        // Type 0 is what getItemViewType returns for Title rows.
        return if (viewType == 0) {
            TitleViewHolder(
                ViewTitleLayoutBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(
        holder: BindableViewHolder<Nothing>,
        position: Int
    ) {
        // The holder was created for the view type of this same position, so the casts below match
        // the wrapper kind.
        val item = mergedList[position]

        when (item) {
            is SearchableFoodItemWrapper.Title -> {
                (holder as TitleViewHolder).bind(item.key, position)
            }
            is SearchableFoodItemWrapper.Item -> {
                (holder as ItemVH).apply {
                    bind(item.item, position)
                    hideInfo()
                }
            }
        }
    }

    override fun getItemCount(): Int = mergedList.size

    override fun getItemViewType(position: Int): Int {
        return when (mergedList[position]) {
            is SearchableFoodItemWrapper.Title -> 0
            is SearchableFoodItemWrapper.Item -> 1
        }
    }

    override fun getItemName(position: Int): String {
        // Title rows have no food name and give an empty string.
        return (mergedList[position] as? SearchableFoodItemWrapper.Item)?.item?.itemName.orEmpty()
    }

    override fun onCurrentListChanged(
        previousList: MutableList<SearchableFoodItem>,
        currentList: MutableList<SearchableFoodItem>
    ) {
        // filter keeps the original order within each group. For example, [A branded, B unbranded,
        // C branded] becomes branded title, A, C, unbranded title, B, which is five rows.
        val brandedList = currentList.filter { it.isBranded }.map { SearchableFoodItemWrapper.Item(it) }
        val unbrandedList = currentList.filter { !it.isBranded }.map { SearchableFoodItemWrapper.Item(it) }

        mergedList = buildList<SearchableFoodItemWrapper> {
            // Both titles are always added, even when a group is empty, so an empty current list
            // still gives two rows.
            add(SearchableFoodItemWrapper.Title("Section_branded"))
            addAll(brandedList)
            add(SearchableFoodItemWrapper.Title("Section_unbranded"))
            addAll(unbrandedList)
        }
        super.onCurrentListChanged(previousList, currentList)
    }

    inner class TitleViewHolder(
        private val binding: ViewTitleLayoutBinding
    ) : BindableViewHolder<String>(binding.root) {

        override fun bind(
            data: String,
            position: Int
        ) = with(binding) {
            // The title string is passed as a text key rather than shown as literal text.
            titleTextView.setTextKey(data)
        }
    }
}
