package com.evvolor.app.educational.content.model

import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem

class EducationalTypeListItem(
    val type: EducationalContentType,
    val items: ArrayList<EducationalItem>,
) : EducationalAdapterItem {
    override fun isContentTheSame(item: EducationalAdapterItem): Boolean {
        val newItem = item as EducationalTypeListItem
        // Compares ids by position over the new list; a new list that is a prefix of the old, even
        // empty, counts as same.
        return newItem.items.withIndex().all { it.index < items.size && it.value.id == items[it.index].id }
    }

    override val viewType: EducationalAdapter.ViewType
        get() = EducationalAdapter.ViewType.TypeList
}
