/*
 * Maps each deep-link domain key to the SelectedDomain it selects and to a flag saying whether its
 * open feature is enabled.
 */
package com.evvolor.app.deeplink.model

import com.evvolor.app.features.CircumferenceFeature
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.BgmOpen

enum class Domain(override val key: String,
                  val selectedDomain: SelectedDomain?,
                  val openFeature: Boolean) : DeepLinkEnum {
    HOME("home", null, true),
    NUTRITION("nutrition", SelectedDomain.Meals, true),
    WEIGHT("weight", SelectedDomain.Weight, true),
    /**
     * The feature check runs once, when the enum is first loaded; later changes to that feature
     * are not reflected.
     */
    MEDICATIONS("medications", SelectedDomain.Meds, MedicationFeatures.isMedicationOpen()),
    ACTIVITY("activity", SelectedDomain.Activity, true),
    GLUCOSE("glucose", SelectedDomain.Bgm, BgmHelpers.BgmOpen()),
    CIRCUMFERENCE("circumference", SelectedDomain.Weight ,CircumferenceFeature.isOpen())
}
