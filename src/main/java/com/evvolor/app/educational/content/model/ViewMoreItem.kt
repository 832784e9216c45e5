/*
 * Adapter row of the view-more type with the fixed name "View More", holding the
 * EducationalContentType it refers to.
 */
package com.evvolor.app.educational.content.model

import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem

class ViewMoreItem(val type: EducationalContentType) : EducationalAdapterItem {
    override fun getItemName(): String = "View More"

    /**
     * Never reports matching content, so every update treats it as changed.
     */
    override fun isContentTheSame(item: EducationalAdapterItem): Boolean = false

    override val viewType: EducationalAdapter.ViewType
        get() = EducationalAdapter.ViewType.ViewMoreItem
}
