/*
 * Singleton ranges object. On first use it parses KEY_BGM_RANGES from shared preferences with
 * Gson, adds the stored mgdl and mmolL values to its own lists, and copies the computed default
 * index into the cached user. When nothing is stored, Gson returns null and nothing is loaded.
 */
package com.evvolor.bgm.models

import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor

object BGRangesObject : BgmRanges(){
    init {
        val ranges = fromJSON()
        ranges?.let {
            mgdl.addAll(it.mgdl)
            mmolL.addAll(it.mmolL)
            val newIndex = getInitialIndex(it.defaultIndex)
            defaultIndex = newIndex
            UserEvvolor.getInstance().bgmRangeIndex = newIndex
            UserEvvolor.saveToCache()
        }
    }
    private fun fromJSON() : BgmRanges? {
        val json = Core.instance.sharedPreferences.getString("KEY_BGM_RANGES",null)
        return Gson().fromJson(json, BgmRanges::class.java)
    }
}
