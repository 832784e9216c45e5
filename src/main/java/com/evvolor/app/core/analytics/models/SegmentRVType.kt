/*
 * Maps a nullable numeric string to an entry by its position: "3" gives CarouselItems, while null
 * or an out-of-range index such as "7" falls back to ListItems.
 */
package com.evvolor.app.core.analytics.models

enum class SegmentRVType {
    ListItems,
    CollectionItems,
    CollapsableItems,
    CarouselItems,
    ;

    companion object {
        fun toType(string: String?): SegmentRVType = string?.let {
            val index = it.toInt()
            if (index in values().indices) {
                values()[index]
            } else {
                ListItems
            }
        } ?: ListItems
    }
}
