/*
 * Extension helpers for BGM models: one turns a MeasureType into display text through Dictionary
 * keys, and the other classifies a measurement against the currently selected range.
 */
package com.evvolor.app.domains.bgm.model

import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.BGRangesObject
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgm.models.BgmRanges
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.dictionary.Dictionary

val MeasureType.text: String
    get() = when (this) {
        MeasureType.none, MeasureType.nightMeasurement -> ""
        MeasureType.fasting -> "BGM_Moment_Fasting"
        MeasureType.preMeal -> "BGM_Moment_Beforemeal"
        MeasureType.afterMeal -> "BGM_Moment_Aftermeal"
        MeasureType.exercise -> "BGM_Moment_Afterworkout"
        MeasureType.preBreakfast -> "BGM_before_breakfast"
        MeasureType.afterBreakfast -> "BGM_after_breakfast"
        MeasureType.preLunch -> "BGM_before_lunch"
        MeasureType.afterLunch -> "BGM_after_lunch"
        MeasureType.preDinner -> "BGM_before_dinner"
        MeasureType.afterDinner -> "BGM_after_dinner"
        MeasureType.bedtime -> "BGM_Moment_bedtime"
        MeasureType.other -> "BGM_Moment_Other"
    }.let { Dictionary.get(it) }

fun BgmMeasurement.getInRange(): BgmRange {
    // The reading is converted with BgmHelpers.convertBgmToSelectedMeasure, and the converted
    // value, not the raw one, is compared with the range bounds.
    val bgmMeasure = BgmHelpers.convertBgmToSelectedMeasure(this.bgmMeasure.toFloat())
    val bgRange = BGRangesObject.getSelectedRange()
    val lowerBound = bgRange.lowerBound
    // Both bounds count as Within: with bounds 70 and 180, a value of 180 gives Within, 180.5
    // gives Above and 69.9 gives Below.
    return when {
        bgmMeasure > bgRange.upperBound -> BgmRange.Above
        bgmMeasure < lowerBound         -> BgmRange.Below
        else                            -> BgmRange.Within
    }
}
