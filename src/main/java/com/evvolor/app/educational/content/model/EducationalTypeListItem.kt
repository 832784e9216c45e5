package com.evvolor.app.educational.content.model

import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem

class EducationalTypeListItem(
    val type: EducationalContentType,
    val items: ArrayList<EducationalItem>,
) : EducationalAdapterItem {
    override fun isContentTheSame(item: EducationalAdapterItem): Boolean {
        val newItem = item as EducationalTypeListItem
        // Compares ids by position over the new list; lists of different length never count as
        // same.
        return newItem.items.size == items.size && newItem.items.withIndex().all { it.index < items.size && it.value.id == items[it.index].id }
    }

    override val viewType: EducationalAdapter.ViewType
        get() = EducationalAdapter.ViewType.TypeList
}
