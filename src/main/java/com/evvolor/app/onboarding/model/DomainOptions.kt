/*
 * Lists onboarding domain choices with their server ids, and saves the chosen domain and subdomain
 * by name in shared preferences. Setting the domain resets the subdomain to None, so the subdomain
 * must be set after its domain. Reads default to None when nothing is stored.
 */
package com.evvolor.app.onboarding.model

import com.evvolor.core.Core

enum class DomainOptions(val serverId: Int) {
    None(0),
    Activity(3),
    Weight(9),
    Meals(10),
    Unsure(11),
    Medications(6);

    companion object {
        const val KEY_OB_SELECTED_DOMAIN = "KEY_OB_SELECTED_DOMAIN"
        const val KEY_OB_SELECTED_SUBDOMAIN = "KEY_OB_SELECTED_SUBDOMAIN"

        var selectedDomain: DomainOptions
            get() {
                // valueOf throws if the stored name no longer matches an entry.
                return valueOf(Core.instance.sharedPreferences.getString(KEY_OB_SELECTED_DOMAIN, None.name)!!)
            }
            set(selected) {
                Core.instance.sharedPreferences.edit().putString(
                    KEY_OB_SELECTED_DOMAIN,
                    selected.name
                ).commit()
                selectedSubdomain = None
            }

        var selectedSubdomain: DomainOptions
            get() {
                return valueOf(Core.instance.sharedPreferences.getString(KEY_OB_SELECTED_SUBDOMAIN, None.name)!!)
            }
            set(selected) {
                Core.instance.sharedPreferences.edit().putString(
                    KEY_OB_SELECTED_SUBDOMAIN,
                    selected.name
                ).commit()
            }

        /**
         * True when Meals was chosen at either level.
         */
        fun isMeals() =
            selectedDomain == Meals || selectedSubdomain == Meals

        fun isMedications() =
            selectedDomain == Medications || selectedSubdomain == Medications
    }
}
