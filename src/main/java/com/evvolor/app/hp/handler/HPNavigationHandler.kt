/*
 * Drives home-screen navigation from the bottom bar's LiveData. Observers turn each BottomBarType
 * into one of three actions: a replacement in the domains frame, a notifications sheet, or a
 * clearing of that frame. Each SelectedDomain becomes a new domain fragment handed to the
 * activity. A private stack records every bar type applied outside back navigation, and
 * handleBackPressed walks it backwards by writing an earlier type into the same LiveData, so the
 * observer path is reused. The isPopping flag links those two halves and has to be set before that
 * write, and both the stack and the flag are shared by every HomePageActivity because they live in
 * this object.
 */
package com.evvolor.app.hp.handler

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.activity.ActivityDomainFragment
import com.evvolor.app.domains.bgm.ui.BgmDomainFragment
import com.evvolor.app.domains.cgm.CgmDomainFragment
import com.evvolor.app.domains.goalsdomains.GoalsDomainFragment
import com.evvolor.app.domains.medication.ui.domain.MedicationDomainFragment
import com.evvolor.app.domains.weight.WeightDomainFragment
import com.evvolor.app.educational.EducationalDomainFragment
import com.evvolor.app.healthProfile.HealthProfileFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.HomePageFragment
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.hp.bottomBar.BottomBarType
import com.evvolor.app.more.MoreFragment
import com.evvolor.app.notification.NotificationsBottomSheet
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.core.utils.NotEmptyOr
import com.evvolor.logger.Logger
import java.util.Stack

object HPNavigationHandler {

    /**
     * History of applied bar types, whose top is normally the current one; it outlives any single
     * activity instance because it lives in this object.
     */
    private val navigationStack = Stack<BottomBarType>()
    /**
     * Set by handleBackPressed just before it writes a previous type, so the next manageFragments
     * call does not push that type again; manageFragments clears it.
     */
    private var isPopping = false

    fun HomePageActivity.addOnBackStackChangedListener() {
        supportFragmentManager.addOnBackStackChangedListener {
            // When the domains frame is left empty after a back-stack change, the bar falls back
            // to None. Through observeBottomBar that reaches manageFragments, which then reports
            // the home screen.
            if (supportFragmentManager.findFragmentById(R.id.fragments_domains_frame) == null) {
                bottomBarViewModel.bottomBarType.value = BottomBarType.None
            }
        }

        supportFragmentManager.addOnBackStackChangedListener {
            val stringBuilder = StringBuilder()
            stringBuilder.append("Current status of fragment transaction back stack: " + supportFragmentManager.backStackEntryCount + "\n")
            // Lists entries from the top of the back stack down to index 0, for debug logging
            // only.
            for (i in supportFragmentManager.backStackEntryCount - 1 downTo 0) {
                val backEntry = supportFragmentManager.getBackStackEntryAt(i)
                stringBuilder.append(backEntry.toString() + "\n")
            }
            Logger.d(TAG, stringBuilder.toString())
        }
    }

    fun HomePageActivity.observeBottomBar() {
        bottomBarViewModel.bottomBarType.observe(this, object : Observer<BottomBarType> {
            override fun onChanged(value: BottomBarType) {
                manageFragments(this@observeBottomBar, value)
            }
        })

        bottomBarViewModel.domainType.observe(this, object : Observer<SelectedDomain> {
            override fun onChanged(value: SelectedDomain) {
                manageDomain(this@observeBottomBar, value)
            }
        })
    }

    private fun manageFragments(activity: HomePageActivity, bottomBarType: BottomBarType) {
        when (bottomBarType) {
            BottomBarType.Domain -> {
                // Domain always shows the fragment of PrimaryDomain, not of Domain itself.
                replaceFragment(activity, BottomBarType.PrimaryDomain.getDomainFragment(activity))
            }

            BottomBarType.More -> {
                replaceFragment(activity, MoreFragment())
            }

            BottomBarType.Goals -> {
                replaceFragment(activity, GoalsDomainFragment())
            }

            BottomBarType.Notification -> {
                openNotificationsBottomSheet(activity)
            }

            BottomBarType.None -> {
                // None with something still in the domains frame means leaving a domain, so the
                // frame is emptied; with the frame already empty it counts as arriving at home and
                // reports the screen.
                if (activity.supportFragmentManager.findFragmentById(R.id.fragments_domains_frame) != null) {
                    clearDomainFragments(activity)
                } else {
                    Segment.reportScreen("Home Container")
                    (activity.supportFragmentManager.findFragmentById(R.id.fragment_home) as? HomePageFragment)?.reportScreenOpened()
                }
            }

            else -> Unit
        }

        // pushing the new navigation type to the custom stack
        if (!isPopping) {
            // Every bar type is recorded, including Notification and types the when ignores, but a
            // type written by back navigation is not; for example, going back from More turns
            // stack [None, Domain, More] into [None, Domain].
            navigationStack.push(bottomBarType)
        } else {
            isPopping = false // reset flag
        }
    }

    private fun clearDomainFragments(activity: HomePageActivity) {
        val fragmentList: List<Fragment> = activity.supportFragmentManager.fragments

        val fragmentTransaction: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
        for (fragment in fragmentList) {
            // Only fragments whose root view sits directly in the domains frame are removed;
            // fragments in other containers stay.
            if (fragment != null && fragment.view?.parent == activity.findViewById<View>(R.id.fragments_domains_frame)) {
                fragmentTransaction.remove(fragment)
            }
        }
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry; both this pop and
        // the removal commit are scheduled asynchronously, not run here.
        activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction.commit()
    }

    fun HomePageActivity.handleBackPressed() {
        // Fragment back-stack entries are consumed before the bar history is used.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            // the stack is not empty
            if (navigationStack.isNotEmpty()) {
                // Raised before any write so that the observer's manageFragments skips the push
                // for the type chosen below.
                isPopping = true

                // Example: with stack [None, Domain, More] and More current, More is popped, the
                // loop stops at Domain and writes Domain, leaving [None, Domain] with Domain as
                // the new top.
                var peeked = navigationStack.peek()

                // Remove entries until we find one different from our current state
                while (navigationStack.isNotEmpty() && peeked == bottomBarViewModel.bottomBarType.value) {
                    navigationStack.pop()
                    // If popping empties the stack, nothing earlier remains, so the activity
                    // closes and the flag is reset because no write will follow.
                    peeked = navigationStack.peekOrNull() ?: run { // if no more entries, exit
                        isPopping = false
                        finish()
                        return
                    }
                }

                // Navigate to the previous (different) fragment
                bottomBarViewModel.bottomBarType.value = peeked
            } else { // the stack is empty
                finish()
            }
        }
    }

    /**
     * Returns null instead of throwing EmptyStackException on an empty stack.
     */
    fun <E> Stack<E>.peekOrNull(): E? {
        return if (isEmpty()) null else peek()
    }

    private fun manageDomain(activity: HomePageActivity, value: SelectedDomain) {
        var domainFragment: Fragment? = null
        when (value) {
            SelectedDomain.Meals -> domainFragment = NutritionDomainFragment()
            SelectedDomain.MyJourney -> domainFragment = GoalsDomainFragment()
            SelectedDomain.Activity -> domainFragment = ActivityDomainFragment()
            SelectedDomain.Weight -> domainFragment = WeightDomainFragment()
            SelectedDomain.Meds -> domainFragment = MedicationDomainFragment()
            SelectedDomain.Bgm -> domainFragment = BgmDomainFragment()
            SelectedDomain.CGM -> domainFragment = CgmDomainFragment()
            SelectedDomain.Educational -> domainFragment = EducationalDomainFragment()
            SelectedDomain.Health -> domainFragment = HealthProfileFragment()

            else -> Unit
        }

        // Values outside the when leave domainFragment null, so nothing is added; any extras on
        // the selected value become the fragment's arguments before it reaches the activity's
        // addFragment.
        domainFragment?.let {
            value.extras?.let {
                domainFragment.arguments = it
            }

            activity.addFragment(activity, domainFragment)
        }
    }

    private fun replaceFragment(activity: HomePageActivity, fragment: Fragment) {
        // Every fragment passed here must be an AnalyticsFragment or the cast throws. The tag is
        // appScreenName through NotEmptyOr, falling back to screenName when that gives null.
        var fragmentTag: String? = (fragment as AnalyticsFragment).appScreenName.NotEmptyOr() ?: fragment.screenName

        Logger.d(activity.TAG, "replaceFragment to $fragmentTag")

        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        // commitNow applies the replacement synchronously and adds no back-stack entry, so bar
        // switches are tracked only by navigationStack.
        fragmentTransaction
            .replace(
                R.id.fragments_domains_frame,
                fragment,
                fragmentTag,
            )
            .commitNow()

    }

    private fun openNotificationsBottomSheet(activity: HomePageActivity) {
        // Shown as a dialog fragment over the current screen, leaving the domains frame unchanged.
        NotificationsBottomSheet().show(activity.supportFragmentManager, "NotificationsBottomSheet")
    }
}
