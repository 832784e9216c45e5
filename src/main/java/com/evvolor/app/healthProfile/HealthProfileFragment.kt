/*
 * Health profile screen that gives DomainFragment its screen name, title key and action bar
 * colour. It hides the embedded health conditions container when the flag saved from the
 * MY_HEALTH_PROFILE feature says so.
 */
package com.evvolor.app.healthProfile

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentContainerView

import com.evvolor.app.R
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.util.AppUtils

class HealthProfileFragment: DomainFragment(R.layout.fragment_health_profile) {
    override fun getScreenName(): String {
        return "Health Profile"
    }

    override fun getTitle(): String {
        return "Health_profile_title"
    }
    override fun getActionBarColor(): Int {
        return R.color.status_bar_color
    }

    /**
     * The flag defaults to false, so the conditions section shows if the feature data never
     * arrived.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored flag is true when the conditions section should be hidden
        if (evvolorPreferences.getBoolean("HEALTH_CONDITIONS_VISIBILITY", false)) {
            val fragment = requireView().findViewById<FragmentContainerView>(R.id.fragment_health_conditions)
            AppUtils.hide(fragment)
        }
    }
}
