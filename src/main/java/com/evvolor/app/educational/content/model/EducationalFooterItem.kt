/*
 * Adapter row of the footer view type that carries an ErrorType; two footers hold the same content
 * when their types are equal.
 */
package com.evvolor.app.educational.content.model

import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.util.error.ErrorType

class EducationalFooterItem(val type: ErrorType) : EducationalAdapterItem {
    override val viewType: EducationalAdapter.ViewType
        get() = EducationalAdapter.ViewType.FooterItem

    override fun isContentTheSame(item: EducationalAdapterItem): Boolean {
        // Assumes the diff compares only footers with footers; any other item kind throws
        // ClassCastException here.
        val newItem = item as EducationalFooterItem
        return type == newItem.type
    }
}
