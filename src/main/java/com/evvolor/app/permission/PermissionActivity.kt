/*
 * Walks the user through a queue of permission screens one at a time, then opens the home page.
 * onCreate picks the queue from boolean intent extras, and openNextPage takes its head, skips any
 * screen whose permission is already granted, and shows the rest by replacing the container's
 * fragment. Each screen reports completion through nextSelected, which advances the queue. The
 * queue's remaining size is saved in the instance state, so a recreated activity goes on from the
 * same point.
 */
package com.evvolor.app.permission

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.permissions.ActivityRecognitionPermissionFragment
import com.evvolor.app.onboarding.permissions.BatteryOptimizationsPermissionFragment
import com.evvolor.app.onboarding.permissions.BluetoothPermissionFragment
import com.evvolor.app.onboarding.permissions.CalendarPermissionFragment
import com.evvolor.app.onboarding.permissions.GPSPermissionFragment
import com.evvolor.app.onboarding.permissions.LocationPermissionFragment
import com.evvolor.app.onboarding.permissions.NotificationsPermissionFragment
import com.evvolor.app.onboarding.permissions.PermissionFragment
import com.evvolor.core.resource.Resource

class PermissionActivity : EvvolorActivity(R.layout.fragements_container),
    OBBaseFragment.OnScreenCompletedListener {
    /**
     * Set each time openNextPage takes the head of the queue, and only read right after that
     * assignment.
     */
    private lateinit var currentFragment: PermissionFragment

    private val transaction = supportFragmentManager.beginTransaction()
    /**
     * Default queue, shown head first, used when no extra selects another. Entries are removed as
     * they are taken, so its size is the number of screens not yet reached.
     */
    private var permissionsToAskList: MutableList<PermissionFragment> = mutableListOf(
        ActivityRecognitionPermissionFragment(),
        NotificationsPermissionFragment(),
        LocationPermissionFragment(),
        GPSPermissionFragment(),
        BatteryOptimizationsPermissionFragment()
    )

    /*
* Narrows the permissions to ask according to the extras of the calling intent
* */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extras are checked in a fixed order, so Bluetooth beats calendar and calendar beats
        // precise location. With both Bluetooth and calendar set, only the location and Bluetooth
        // screens are asked.
        intent.getBooleanExtra("KEY_BLUETOOTH_PERMISSIONS", false).let { isBluetoothCall ->
            if (isBluetoothCall) {
                permissionsToAskList = mutableListOf(
                    LocationPermissionFragment(),
                    BluetoothPermissionFragment()
                )
            } else {
                intent.getBooleanExtra("KEY_CALENDAR_PERMISSIONS", false).let { isCalendarCall ->
                    if (isCalendarCall) {
                        permissionsToAskList = mutableListOf(CalendarPermissionFragment())
                    } else {
                        intent.getBooleanExtra("KEY_PRECISE_LOCATION_PERMISSIONS", false).let { isPreciseLocationCall ->
                            if (isPreciseLocationCall) {
                                permissionsToAskList = mutableListOf(LocationPermissionFragment(true))
                            }
                        }
                    }
                }
            }
        }

        // On a fresh start the first screen is opened. On recreation it is not opened again, so
        // the restored fragment is not stacked twice.
        if (savedInstanceState == null) {
            openNextPage()
        } else {
            // The shown screen is restored by the fragment manager; only drop the entries already taken.
            val remaining = savedInstanceState.getInt("KEY_REMAINING_PERMISSIONS", permissionsToAskList.size)
            // The queue was just rebuilt from the same intent, so dropping its head until the
            // saved size remains lines it up. With the default five and a saved 3, activity
            // recognition and notifications are removed.
            while (permissionsToAskList.size > remaining) permissionsToAskList.removeAt(0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved after the current screen has been taken off the queue, so the value counts only
        // the screens after it.
        outState.putInt("KEY_REMAINING_PERMISSIONS", permissionsToAskList.size)
    }

    /**
     * Recurses past granted screens, at most once per queued entry. If every permission is already
     * granted, no screen is shown and the home page opens at once.
     */
    private fun openNextPage() {
        if (permissionsToAskList.isNotEmpty()) {
            currentFragment = permissionsToAskList[0]
            permissionsToAskList.removeAt(0)

            if (!currentFragment.isPermissionGranted()) {
                openFragment(currentFragment)
            } else {
                openNextPage()
            }
        } else {
            val intent = Intent(this, HomePageActivity::class.java)
            startActivity(intent)
            // Finishing removes this activity, so the home page is not stacked on top of it.
            finish()
        }
    }

    /*
  * Function to take transition to asked fragment.
  *
  * Parameters:
  *  -Fragment to show
  * */
    private fun openFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(com.google.android.material.R.id.container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * The percentage and callback are ignored; any completed screen simply advances the queue.
     */
    override fun nextSelected(percentage: Int, callback: ((Resource<String>) -> Boolean)?) {
        openNextPage()
    }

    override fun backSelected() {
    }

    override fun onDismiss() {
    }

    override fun goToSpecific(className: Class<*>) {
    }

    override fun onBackPressed() {
        // Back sends the whole task to the background instead of popping the fragment back stack,
        // so earlier permission screens are not shown again.
        moveTaskToBack(true)
    }


    override val TAG: String = "PermissionActivity"

    companion object
}
