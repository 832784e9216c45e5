/*
 * Maps each deep-link screen key to the SelectedDomain that shows it; unlike Domain, every entry
 * has a non-null SelectedDomain and no feature flag.
 */
package com.evvolor.app.deeplink.model

import com.evvolor.app.hp.SelectedDomain

enum class Screen(override val key: String, val selectedDomain: SelectedDomain) : DeepLinkEnum {
    ACTIVITY("activity", SelectedDomain.Activity),
    NUTRITION("nutrition", SelectedDomain.Meals),
    WEIGHT("weight", SelectedDomain.Weight),
    MEDICATIONS("medications", SelectedDomain.Meds),
    SENSOR("sensor", SelectedDomain.CGM),
    MY_JOURNEY("my_journey", SelectedDomain.MyJourney),
    HEALTH_PROFILE("health_profile", SelectedDomain.Health),
    EDUCATION("education", SelectedDomain.Educational)
}
