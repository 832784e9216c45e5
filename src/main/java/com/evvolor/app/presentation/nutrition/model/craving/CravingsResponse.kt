/*
 * Gson model for a paged list of craving strings that compares by value over items and all three
 * paging fields.
 */
package com.evvolor.app.presentation.nutrition.model.craving

import com.google.gson.annotations.SerializedName

class CravingsResponse {

    @SerializedName("items")
    var items = ArrayList<String>()
        /**
         * Only items can be read from outside. offset, count and totalCount are private and appear
         * only in equals, hashCode and toString.
         */
        private set

    @SerializedName("offset")
    private var offset = 0

    @SerializedName("count")
    private var count = 0

    @SerializedName("total_count")
    private var totalCount = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CravingsResponse) return false

        if (items != other.items) return false
        if (offset != other.offset) return false
        if (count != other.count) return false
        if (totalCount != other.totalCount) return false

        return true
    }

    /**
     * Mixes the same four fields that equals compares, using the usual multiplier of 31.
     */
    override fun hashCode(): Int {
        var result = items.hashCode()
        result = 31 * result + offset
        result = 31 * result + count
        result = 31 * result + totalCount
        return result
    }

    override fun toString(): String {
        return "CravingsResponse(items=$items, offset=$offset, count=$count, totalCount=$totalCount)"
    }
}
