/*
 * Maps a MeasureType ordinal to label text for the eight moments listed here. getText returns an
 * empty string for any ordinal not in the map.
 */
package com.evvolor.app.domains.bgm.model

import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.dictionary.Dictionary

enum class MeasureTypeDictionary(val measureType: Int, val text: String) {
    /**
     * Dictionary.get runs once, when the enum class is first initialized, so each text keeps the
     * value it had at that moment.
     */
    bedtime(MeasureType.bedtime.ordinal, Dictionary.get("BGM_before_bedtime")),
    other(MeasureType.other.ordinal, Dictionary.get("BGM_other")),
    preBreakfast(MeasureType.preBreakfast.ordinal, Dictionary.get("BGM_before_breakfast")),
    afterBreakfast(MeasureType.afterBreakfast.ordinal, Dictionary.get("BGM_after_breakfast")),
    preLunch(MeasureType.preLunch.ordinal, Dictionary.get("BGM_before_lunch")),
    afterLunch(MeasureType.afterLunch.ordinal, Dictionary.get("BGM_after_lunch")),
    preDinner(MeasureType.preDinner.ordinal, Dictionary.get("BGM_before_dinner")),
    afterDinner(MeasureType.afterDinner.ordinal, Dictionary.get("BGM_after_dinner"));

    companion object {
        private val map = values().associateBy { it.measureType }
        fun getText(measureType: Int): String {
            return map[measureType]?.text ?: ""
        }
    }
}
