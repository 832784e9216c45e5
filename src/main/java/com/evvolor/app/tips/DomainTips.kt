package com.evvolor.app.tips

import androidx.compose.runtime.internal.StabilityInferred

/**
 * titleDrawableEnd, webPageTitleKey and tag may be omitted and then default to null.
 */
@StabilityInferred(parameters = 0)
data class DomainTips(
        val smallIcon: Int,
        val rowText: String,
        val largeIcon: Int,
        val titleText: String,
        val subtitleText: String,
        val segmentBtn: String,
        val segmentScreen: String,
        val titleDrawableEnd: Int? = null,
        val webPageTitleKey: String? = null,
        val tag: ArrayList<String>? = null
)
