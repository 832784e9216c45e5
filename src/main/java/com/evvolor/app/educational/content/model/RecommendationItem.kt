/*
 * Keeps every field and behaviour of EducationalItem but reports the RecommendationItem view type.
 */
package com.evvolor.app.educational.content.model

import com.evvolor.app.educational.content.adapter.EducationalAdapter

class RecommendationItem : EducationalItem() {
    override val viewType: EducationalAdapter.ViewType
        get() = EducationalAdapter.ViewType.RecommendationItem
}
