/*
 * Describes one weekly goal's progress and builds its display text from a Dictionary entry by
 * filling in placeholders.
 */
package com.evvolor.app.hp.model

import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder

data class WeeklyGoalData(
    val progress:Double,
    val maxProgress:Double,
    val type:Type,
    val textKey:String,
) {
    enum class Type{
        Activity,
        Weight,
        Meals,
        Medications
    }
    fun getText() : String{
        var text = Dictionary.get(textKey)
        // Activity and Medications replace bracketed placeholders with values truncated to Int.
        // For example, Activity at 2.7 of 5.0 fills [activity_done] with 2 and [activity_goal]
        // with 5.
        val replacements = when(type){
            Type.Activity -> mapOf(
                "[activity_done]" to progress.toInt().toString(),
                "[activity_goal]" to maxProgress.toInt().toString()
            )

            Type.Medications -> mapOf(
                "[meds_taken]"  to progress.toInt().toString(),
                "[time]" to maxProgress.toInt().toString())

            else -> null
        }

        // Every type except Activity also passes the truncated progress to replacePlaceHolder,
        // after the map replacements are done.
        val khText = when(type){
            Type.Activity -> null
            else -> progress.toInt().toString()
        }
        replacements?.forEach { (placeHolder, value) ->
            text = text.replace(placeHolder, value)
        }
        return khText?.let { text.replacePlaceHolder(it) } ?: text
    }
    /**
     * This is computed once when the object is built, and is true when progress reaches or exceeds
     * maxProgress.
     */
    val isCompleted = progress >= maxProgress

}
