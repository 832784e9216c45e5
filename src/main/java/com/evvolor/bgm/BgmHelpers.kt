/*
 * Formats blood glucose values for display in the user's chosen units. Values are handled in mg/dL
 * and divided by CONVERSION for mmol/L users. The unit choice lives on UserEvvolor and is cached
 * whenever it changes.
 */
package com.evvolor.bgm

import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.roundString

object BgmHelpers {
    val MGDL: Int = 1
    val MMOL: Int = 2

    // mg/dL per mmol/L
    val CONVERSION = 18.018019f

    val bgmUnitText : String
        get() {
            return getBgmLabel()
        }

    fun getBgmLabel(isMGDLUser: Boolean = this.isMGDLUser()): String {
        return if (isMGDLUser) {
            Dictionary.get("Mgdl_label")
        } else {
            Dictionary.get("Mmol_label")
        }
    }

    fun isMGDLUser(): Boolean = UserEvvolor.getInstance().bgmUnitsForUser == MGDL

    fun setBgmMeasureUser(isMGDLUser: Boolean) {
        UserEvvolor.getInstance().bgmUnitsForUser =
            iflet(isMGDLUser, MGDL) ?: MMOL
        UserEvvolor.saveToCache()
    }

    fun convertBgmToSelectedMeasure(bgmToConvert: Float, isMGDLUser: Boolean = this.isMGDLUser()): Float {
        // Example: 180 mg/dL divided by 18.018019 gives about 9.99 mmol/L.
        return if (!isMGDLUser) bgmToConvert / CONVERSION else bgmToConvert
    }

    fun getBgmWithLabel(
            inputBgm: Float,
            useSpace: Boolean = true,
            labelToUse: String? = null,
            decimals: Int = Int.MIN_VALUE,
            isMGDLUser: Boolean = this.isMGDLUser()
    ): String {
        val convertedBgm = convertBgmToSelectedMeasure(inputBgm, isMGDLUser)
        val label = labelToUse ?: getBgmLabel(isMGDLUser)
        val spaceStr = iflet(useSpace, " ") ?: ""
        // Int.MIN_VALUE means no precision was requested: mmol/L then shows one decimal and mg/dL
        // none.
        val places = if (decimals == Int.MIN_VALUE) (if (!isMGDLUser) 1 else 0) else decimals
        return "${roundString(convertedBgm, places)}${spaceStr}$label"
    }
}
