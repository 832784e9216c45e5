/*
 * Stores two debug display flags in the app's shared preferences, and the dictionary views read
 * them whenever they set text. Localization mode shows raw dictionary keys and segment mode shows
 * segment keys. The setters use commit, so the value is written before they return.
 */
package com.evvolor.core.dictionary

import com.evvolor.core.Core

object DictionaryTools {

    var isShowLocalizationKey: Boolean
        @JvmName("showLocalizationKey") get() = isShowLocalizationKey()
        @JvmName("showLocalizationKey") set(show) = setShowLocalizationKey(show)

    var isShowSegmentKey: Boolean
        @JvmName("showSegmentKey") get() = isShowSegmentKey()
        @JvmName("showSegmentKey") set(show) = setShowSegmentKey(show)

    /**
     * Reads false when the flag was never stored.
     */
    fun isShowLocalizationKey() =
            Core.instance.sharedPreferences.getBoolean("KEY_LOCALIZATION_MODE", false)

    fun isShowSegmentKey() =
            Core.instance.sharedPreferences.getBoolean("KEY_SEGMENT_MODE", false)

    fun setShowLocalizationKey(show: Boolean) {
        Core.instance.sharedPreferences.edit().putBoolean("KEY_LOCALIZATION_MODE", show).commit()
    }

    fun setShowSegmentKey(show: Boolean) {
        Core.instance.sharedPreferences.edit().putBoolean("KEY_SEGMENT_MODE", show).commit()
    }

}
