/*
 * Builds a Date that carries only the given hour and minute, and formats it as display text.
 */
package com.evvolor.app.lib

import com.evvolor.core.utils.Utils
import java.util.Date

open class DayScheduleTier {
    companion object {
        fun timeToDisplay(hour: Int, min: Int): String {
            val time = Date(0, 0, 0, hour, min)

            return Utils.timeFormat(time)
        }
    }
}
