/*
 * Describes one tip card as a serializable value and supplies preset builders for activity,
 * weight, waist and two sensor tips. Each builder is an extension on the empty companion, so
 * callers write DomainTips.weight() and override only the arguments they need. Default texts come
 * from Dictionary each time a builder is called. The activity builder prefers the linked
 * explanation text when Dictionary.getOrNull returns one, and it passes linkText on as
 * webPageTitleKey. The sensor builders leave the small icon at 0 and the row text empty, set
 * titleDrawableEnd to icon_info and wrap their single tag in a list.
 */
package com.evvolor.app.tips

import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.Dictionary
import java.io.Serializable

/**
 * Serializable lets a whole tip travel in an Intent or Bundle extra. smallIcon, largeIcon and
 * titleDrawableEnd hold drawable resource ids. The last three fields stay null unless a builder
 * sets them, and the weight and waist builders set none of them.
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
) : Serializable {
    /**
     * Left empty so the builders below can attach to it as extension functions.
     */
    companion object
}

/**
 * Domain tip specifics
 */

// activity tip, explains why activity may not be counted
fun DomainTips.Companion.activity(
    icSmall: Int = R.drawable.ic_tip_activity_small_bit,
    rowText: String,
    icBig: Int = R.drawable.ic_tip_activity_big_bit,
    titleText: String = Dictionary.get("Activity_full_explanation_header"),
    subtitleText: String = Dictionary.getOrNull("Activity_full_explanation_text_linked") ?: Dictionary.get("Activity_full_explanation_text"),
    segmentBtn: String = "activity not counted",
    segmentScreen: String = "Activity Not Counted",
    linkText: String? = "Activity_full_explanation_link_title")
        = DomainTips(icSmall, rowText, icBig, titleText, subtitleText, segmentBtn, segmentScreen, webPageTitleKey = linkText)

// being mindful of weight
fun DomainTips.Companion.weight(
    icSmall: Int = R.drawable.ic_tip_weight_small_bit,
    rowText: String = Dictionary.get("Weight_tips_overview"),
    icBig: Int = R.drawable.ic_tip_weight_big_bit,
    titleText: String = Dictionary.get("Weight_tips_explanation_header"),
    subtitleText: String = Dictionary.get("Weight_tips_explanation_text"),
    segmentBtn: String = "weight tips explainer",
    segmentScreen: String = "Weight Tips")
        = DomainTips(icSmall, rowText, icBig, titleText, subtitleText, segmentBtn, segmentScreen)

// being mindful of waist
fun DomainTips.Companion.waist(
    icSmall: Int = R.drawable.ic_tip_weight_small_bit,
    rowText: String = Dictionary.get("Circumference_tips_overview"),
    icBig: Int = R.drawable.waist_belly,
    titleText: String = Dictionary.get("Circumference_tips_explanation_header"),
    subtitleText: String = Dictionary.get("Circumference_tips_explanation_text"),
    segmentBtn: String = "waist tips explainer",
    segmentScreen: String = "Waist Tips")
        = DomainTips(icSmall, rowText, icBig, titleText, subtitleText, segmentBtn, segmentScreen)

// sensor lifespan reminders tip
fun DomainTips.Companion.sensorLifecycle(
    icSmall: Int = 0,
    rowText : String = "",
    icBig: Int = R.drawable.ic_tip_sensor_lifespan_bit,
    titleText: String = Dictionary.get("Sensor_Lifespan_Reminders"),
    subtitleText: String = Dictionary.get("Sensor_Lifespan_Reminders_info"),
    segmentBtn: String = "",
    segmentScreen: String = "Sensor_Lifespan_Reminders_info",
    tag: String = "sensor")
        = DomainTips(icSmall, rowText, icBig, titleText, subtitleText, segmentBtn, segmentScreen, R.drawable.icon_info, tag = arrayListOf(tag))

// sensor moments tip
fun DomainTips.Companion.sensorBgm(
    icSmall: Int = 0,
    rowText : String = "",
    icBig: Int = R.drawable.ic_tip_sensor_lg_bit,
    titleText: String = Dictionary.get("Sensor_moments"),
    subtitleText: String = Dictionary.get("Sensor_moments_info"),
    segmentBtn: String = "",
    segmentScreen: String = "Sensor_moments_info",
    tag: String = "sensor")
        = DomainTips(icSmall, rowText, icBig, titleText, subtitleText, segmentBtn, segmentScreen, R.drawable.icon_info, tag = arrayListOf(tag))
