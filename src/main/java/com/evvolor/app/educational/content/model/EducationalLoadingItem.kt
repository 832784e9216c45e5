/*
 * Adapter row of the loading view type; isTopicsView tells whether it is meant for the topics
 * view.
 */
package com.evvolor.app.educational.content.model

import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem

class EducationalLoadingItem(val isTopicsView: Boolean = false) : EducationalAdapterItem {
    /**
     * Never reports matching content, so the row is always treated as changed.
     */
    override fun isContentTheSame(item: EducationalAdapterItem): Boolean {
        return false
    }

    override val viewType: EducationalAdapter.ViewType
        get() = EducationalAdapter.ViewType.LoadingItem
}
