package com.evvolor.bgm.models

import com.google.gson.annotations.SerializedName
import com.evvolor.bgm.BgmHelpers
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.GreaterThenOr
import com.evvolor.core.utils.GreaterThenZeroOr

open class BgmRanges() {
    /**
     * Using this flag because it will still be easier to check against -1 rather than make
     * the whole property Nullable
     */
    @SerializedName("default_index") var defaultIndex: Int = -1

    @SerializedName("mgdl") val mgdl: MutableList<BgmRange> = ArrayList()
    @SerializedName("mmoll") val mmolL: MutableList<BgmRange> = ArrayList()

    /**
     * This method has the following logic:
     *
     * If user has selected an index of a range => returns that
     * else if user has a previously saved range ID => returns the index of the range with that ID
     * else if a default range ID is saved => returns the index of the range with that ID
     * else returns the given default index
     */
    fun getInitialIndex(defaultIndex: Int): Int {
        // Each step below runs only when the one before it yields null, so the selected index
        // always takes precedence over any stored ID.
        val selectedIndex = UserEvvolor.getInstance().bgmRangeIndex.GreaterThenOr(0, true)

        // User already have a selected index => return that
        if (selectedIndex != null) {
            return selectedIndex
        }

        val prefs = Core.instance.sharedPreferences
        val savedRangeID = prefs.getInt("KEY_BGM_RANGE_SAVED_ID", -1).GreaterThenOr(0, true)

        // User have a saved ID to get a range => return that
        if (savedRangeID != null) {
            // The -1 from getIndexById is returned as it is when no list holds the ID; the
            // default-ID and defaultIndex fallbacks are not tried.
            return getIndexById(savedRangeID)
        }

        val initialDefaultRangeID = prefs.getInt("KEY_BGM_RANGE_DEFAULT_ID", -1).GreaterThenOr(0, true)

        // User do not have any saved range ID => return the default ID's index
        if (initialDefaultRangeID != null) {
            return getIndexById(initialDefaultRangeID)
        }

        return defaultIndex
    }

    /**
     * Try to find the list index by the a [BgmRange] ID
     * Return -1 if we could not find the range in the lists
     */
    private fun getIndexById(rangeId: Int): Int {
        val foundItemIndex = mgdl.indexOfFirst { it.id == rangeId }
        // found in mgdl list => return that
        if (foundItemIndex >= 0) return foundItemIndex

        // User did not find the ID in the first list return index of found in second list
        // We need to iterate the list in order to get index as list indexOf method tries to
        // compare the whole data object and not the ID property
        var index = 0
        mmolL.forEach {
            if (it.id == rangeId) {
                // This is the position within mmolL alone, not offset by the size of mgdl.
                return@getIndexById index
            }
            index++
        }

        return -1
    }

    /**
     * Returns the range index selected by the user, or [defaultIndex] if none was selected
     */
    fun getSelectedIndex(): Int {
        // The defaultIndex property stays -1 when the JSON has no "default_index".
        return UserEvvolor.getInstance().bgmRangeIndex.GreaterThenOr(0, true) ?: defaultIndex
    }

    fun getSelectedRange(isMGDLUser: Boolean = BgmHelpers.isMGDLUser()): BgmRange {
        val targetList = getRangesForUnit(isMGDLUser)
        // Clamps into 0..size-1, e.g. index 7 with 5 ranges gives 4, and -1 gives 0. An empty list
        // still ends at 0 and throws on access, so the list must be non-empty.
        val safeIndex = getSelectedIndex().coerceAtMost(targetList.size - 1).coerceAtLeast(0)

        return targetList[safeIndex]
    }

    fun getRangesForUnit(isMGDLUser: Boolean): List<BgmRange> {
        return if (isMGDLUser) {
            mgdl
        } else {
            mmolL
        }
    }

    class BgmRange() {
        @SerializedName("id") var id: Int = 0; private set
        @SerializedName("lower_bound") var lowerBound: Float = 0f; private set
        @SerializedName("upper_bound") var upperBound: Float = 0f; private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BgmRange) return false

            if (id != other.id) return false
            // Casting to Any boxes the floats so Float.equals is used, matching hashCode: NaN
            // equals NaN, 0.0f differs from -0.0f.
            if (lowerBound as Any != other.lowerBound as Any) return false
            if (upperBound as Any != other.upperBound as Any) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id
            result = 31 * result + lowerBound.hashCode()
            result = 31 * result + upperBound.hashCode()
            return result
        }

        override fun toString(): String {
            return "BgmRange(id=$id, lowerBound=$lowerBound, upperBound=$upperBound)"
        }
    }

}
