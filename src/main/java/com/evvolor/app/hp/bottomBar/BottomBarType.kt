/*
 * Lists the states the bottom bar can be in and which domain fills its configurable tab.
 * getPrimaryDomain reads a string resource and matches it against each PrimaryDomain's serverKey.
 * getDomainFragment turns the resolved domain into the fragment shown for it, so the bar's tab and
 * its content come from the same resource.
 */
package com.evvolor.app.hp.bottomBar

import android.content.Context
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.domains.activity.ActivityDomainFragment
import com.evvolor.app.domains.cgm.CgmDomainFragment
import com.evvolor.app.domains.medication.ui.domain.MedicationDomainFragment
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment

enum class BottomBarType {
    None,
    Goals,
    More,
    /**
     * No tab in BottomBarFragment carries Notification, so while it is the value no tab is
     * highlighted.
     */
    Notification,
    Domain;

    companion object {
        /**
         * Returns Activity when the context is null or no serverKey matches. For example, a
         * resource value of "meals" yields Nutrition.
         */
        fun getPrimaryDomain(context: Context?): PrimaryDomain {
            context?.let {
                val serverKey = context.resources.getString(R.string.bottom_bar_primary_domain)
                val domain = PrimaryDomain.values().find { nam -> nam.serverKey == serverKey }
                domain?.let {
                    return domain
                }
            }
            return PrimaryDomain.Activity
        }
    }

    enum class PrimaryDomain(val serverKey: String? = null, val textKey: String? = null, val icon: Int? = null) {
        Activity("activity", "Navigation_activity", R.drawable.ic_tab_activity_selector),
        Medication("medication", "Navigation_medication", R.drawable.ic_tab_medication_selector),
        Sensor("sensor", "Sensor_Domain_Name", R.drawable.ic_tab_sensor_selector),
        Nutrition("meals", "Navigation_meals", R.drawable.ic_tab_meals_selector);

        companion object {
            fun getDomainFragment(context: Context): DomainFragment {
                val domain = BottomBarType.getPrimaryDomain(context)
                // The when covers every constant, so adding a PrimaryDomain without a branch here
                // fails to compile.
                return when (domain) {
                    Activity -> ActivityDomainFragment()
                    Medication -> MedicationDomainFragment()
                    Sensor -> CgmDomainFragment()
                    Nutrition -> NutritionDomainFragment()
                }
            }
        }
    }
}
