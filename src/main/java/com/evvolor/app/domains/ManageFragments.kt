/*
 * Fragment helpers for the domains frame. One function climbs the parent chain to the first
 * fragment of a given class, and returns null at the root. A default method adds a fragment to the
 * domains container with custom animations, using its analytics screen name as both the fragment
 * tag and the back-stack entry name.
 */
package com.evvolor.app.domains

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.util.Helpers
import com.evvolor.core.utils.NotEmptyOr

fun getParentFragmentClass(fragment: Fragment, clazz: Class<*>): Fragment? {
    return when {
        clazz.isInstance(fragment) -> fragment
        fragment.parentFragment != null -> getParentFragmentClass(
            fragment.requireParentFragment(),
            clazz
        )
        else -> null
    }
}

interface ManageFragments {
    fun addFragment(activity: FragmentActivity?, fragment: Fragment) {
        val fragmentAnalytics = fragment as AnalyticsFragment
        // If NotEmptyOr returns null, screenName is used instead.
        val screenName = fragmentAnalytics.appScreenName.NotEmptyOr() ?: fragmentAnalytics.screenName

        // When the activity is null, the safe-call chain does nothing.
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.setCustomAnimations(
                Helpers.inAnimationNext,
                Helpers.outAnimationNext,
                Helpers.inAnimationBack,
                Helpers.outAnimationBack
            )
            ?.add(R.id.fragments_domains_frame, fragment, screenName)
            ?.addToBackStack(screenName)
            ?.commit()
    }
}
