/*
 * Holds the blood glucose unit and target-range choice for a settings sheet, seeding both from the
 * current user and the shared range table, and pushing edits back. The sheet edits savedUnit and
 * savedRangeIndex, and selectedRange recomputes the matching range from the pair. getRangesForUnit
 * and createLabelFromRange turn the current unit's range list into display labels. saveChanges
 * writes whichever values are set to the user, the cache and a profile request.
 */
package com.evvolor.app.settings.units

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.api.BgmRequest.BgmProfileStore
import com.evvolor.bgm.models.BGRangesObject
import com.evvolor.bgm.models.BgmRanges.BgmRange
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.utils.combineWith
import com.evvolor.core.utils.roundString

class BgmSettingsViewModel : ViewModel() {
    val stages = MutableLiveData<BgUnitsBottomSheet.Stage>()
    private val savedRange = MediatorLiveData<BgmRange>()
    val savedUnit = MediatorLiveData<Int>()
    val savedRangeIndex = MediatorLiveData<Int>()

    val selectedRange: LiveData<BgmRange> = savedUnit.combineWith(savedRangeIndex) { unit, index ->
        val rangeIndex = index ?: BGRangesObject.defaultIndex
        if (unit != null && unit == BgmHelpers.MGDL) {
            BGRangesObject.mgdl[rangeIndex]
        } else {
            BGRangesObject.mmolL[rangeIndex]
        }
    }

    init {
        val user = UserEvvolor.getInstance()
        stages.value = BgUnitsBottomSheet.Stage.Menu
        savedUnit.value = user.bgmUnitsForUser
        savedRange.value = BGRangesObject.getSelectedRange()
        savedRangeIndex.value = BGRangesObject.getSelectedIndex()
    }

    /**
     * Uses the same unit test as selectedRange, so label i describes the range that index i
     * selects there.
     */
    fun getRangesForUnit(): List<String> =
        if (savedUnit.value != null && savedUnit.value == BgmHelpers.MGDL) {
            BGRangesObject.mgdl
        } else {
            BGRangesObject.mmolL
        }.map {
            createLabelFromRange(it)
        }

    fun createLabelFromRange(range: BgmRange): String {
        val isMGDL = savedUnit.value != null && savedUnit.value == BgmHelpers.MGDL
        // mg/dL values are shown without decimals, mmol/L with one
        val digits = if (isMGDL) 0 else 1
        // Builds labels as "lower - upper", with both bounds rounded to the same digit count.
        return "${range.lowerBound.roundString(digits)} - ${range.upperBound.roundString(digits)}"
    }

    fun saveChanges() {
        val user = UserEvvolor.getInstance()
        val unit = savedUnit.value
        val index = savedRangeIndex.value
        // Each value is written only when present. With both null nothing is cached or sent, and
        // the request carries only the fields that were set.
        unit?.let { user.bgmUnitsForUser = unit }
        index?.let { user.bgmRangeIndex = it }
        if (unit != null || index != null) {
            UserEvvolor.saveToCache()
            BgmProfileStore().apply {
                unit?.let {
                    measure_units = unit
                }
                index?.let {
                    measure_units_ranges_id = BGRangesObject.getSelectedRange().id
                }
            }.run {
                enqueue(SaveCallback(RenewTokenCallback(defaultCallback, this), this))
            }
        }
    }
}
