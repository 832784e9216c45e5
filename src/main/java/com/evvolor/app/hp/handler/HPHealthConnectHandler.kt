/*
 * Decides whether the home page can read Health Connect data and steers the user toward granting
 * access. updateHealthConnectData checks the API level and SDK availability, then
 * checkPermissionsAndRun asks checkHasAllHCPermissions. That check reads the granted set, updates
 * the shared ActivityFeatures status and the view model, and reports a Boolean. Full access starts
 * a data refresh; otherwise a transition dialog or a permission request is shown.
 * onResumeHealthConnect repeats the check when the screen resumes.
 */
package com.evvolor.app.hp.handler

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.util.Log
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SpeedRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.lifecycle.lifecycleScope

import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.healthConnect.HCTransition1
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.logger.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shared by every call of updateHealthConnectData, so a later call replaces the callback that
 * pending results will reach.
 */
private var mOnCompleteHealthConnectPermissions: ((Boolean) -> Unit)? = null

// /// Health Connect /// ///

val healthConnectPermissions = setOf(
    HealthPermission.getReadPermission(HeartRateRecord::class),
    HealthPermission.getReadPermission(StepsRecord::class),
    HealthPermission.getReadPermission(TotalCaloriesBurnedRecord::class),
    HealthPermission.getReadPermission(DistanceRecord::class),
    HealthPermission.getReadPermission(SpeedRecord::class),
    HealthPermission.getReadPermission(ExerciseSessionRecord::class),
    HealthPermission.getReadPermission(ActiveCaloriesBurnedRecord::class),
)

/**
 * Read once when the file's properties initialize; on API 34 and above the store redirect is
 * skipped and the system permission screen is used.
 */
private val isApi34AndAbove = Build.VERSION.SDK_INT >= 34

fun HomePageActivity.updateHealthConnectData(onComplete: ((Boolean) -> Unit)? = null) {
    // Stored before any early return so that the failure paths below also report false to this
    // caller.
    mOnCompleteHealthConnectPermissions = onComplete
    if (Build.VERSION.SDK_INT < 26) {
        invokeHealthConnectCallback(false)
        Toast.makeText(this, "Device api is below api 26", Toast.LENGTH_SHORT).show()
        return
    }
    // Both conditions must hold: on API 34 and above a missing SDK still falls through, and
    // checkHasAllHCPermissions then reports false.
    if (!isHealthConnectSdkAvailable() && !isApi34AndAbove) {
        openPlayStoreWithHealthConnect()
        invokeHealthConnectCallback(false)
        return
    }

    checkPermissionsAndRun()
}

@RequiresApi(Build.VERSION_CODES.O)
private fun HomePageActivity.checkPermissionsAndRun() {
    val healthConnectClient = HealthConnectClient.getOrCreate(this)

    checkHasAllHCPermissions { hasAllPermissions ->
        if (hasAllPermissions) {
            // Permissions already granted; proceed with reading data
            invokeHealthConnectCallback(true)
            hcConnectionViewModel.updateUserActivityFromHealthConnect(healthConnectClient)
        } else {
            // The feature flag chooses between the explanatory dialog and the direct request;
            // either way the caller is told false at once, since any grant arrives later.
            if (ActivityFeatures.healthConnectTransitions == ActivityFeatures.HealthConnectTransitions.First) {
                HCTransition1().show(supportFragmentManager, "HCTransition1")
            } else {
                requestHealthConnectPermissions()
            }
            invokeHealthConnectCallback(false)
        }
    }
}

@RequiresApi(Build.VERSION_CODES.O)
fun HomePageActivity.requestHealthConnectPermissions() {
    /*
    *   Request health connect permissions
    */
    requestPermissions(healthConnectPermissions) { permissions ->
        val allGranted = permissions
        // A grant reruns the whole check, which refreshes the stored status and, with full access,
        // starts the data update.
        if (allGranted) {
            //  permission approved
            this@requestHealthConnectPermissions.checkPermissionsAndRun()
        }
    }
}


fun HomePageActivity.openHealthConnectApp() {
    // Leaving from the big-banner state sets a one-shot flag so the next permission check shows
    // the transition dialog instead of querying Health Connect.
    if (ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.ShowBigBanner) {
        ActivityFeatures.isShowTransition1 = true
    }

    // getLaunchIntentForPackage returns null when the package has no launcher entry, which ends in
    // the catch below.
    val intent = if (isApi34AndAbove) {
        Intent("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS")
    } else {
        packageManager.getLaunchIntentForPackage("com.google.android.apps.healthdata")
    }

    try {
        startActivity(intent)
    } catch (e: Exception) {
        Log.e(TAG, "openHealthConnectApp failed: ", e)
    }
}

/**
 * Any status other than SDK_AVAILABLE, including one that needs an update, counts as unavailable.
 */
private fun HomePageActivity.isHealthConnectSdkAvailable() =
    HealthConnectClient.getSdkStatus(this) == HealthConnectClient.SDK_AVAILABLE

private fun HomePageActivity.checkHasAllHCPermissions(function: (Boolean) -> Unit) {
    // Without the SDK the result is false at once, and an Approved status drops to GivePermissions
    // with handleSwitchedToEvvolor called.
    if (!isHealthConnectSdkAvailable()) {
        function(false)
        if (ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.Approved) {
            ActivityFeatures.healthConnectStatus =
                ActivityFeatures.HealthConnectStatus.GivePermissions
            hcConnectionViewModel.handleSwitchedToEvvolor()
        }
        return
    }

    // Consumes the flag from openHealthConnectApp: the dialog is shown, false is reported, and the
    // flag is cleared so the next check queries normally.
    if (ActivityFeatures.isShowTransition1) {
        function(false)
        HCTransition1().show(supportFragmentManager, "HCTransition1")
        ActivityFeatures.isShowTransition1 = false
        return
    }

    val healthConnectClient = HealthConnectClient.getOrCreate(this)
    // Runs on the main thread, so the status and LiveData writes below happen there; the callback
    // fires only after the lookup finishes.
    CoroutineScope(Dispatchers.Main).launch {
        // Check if the user has already granted all the required permissions
        val grantedPermissions: Set<String> = try {
            healthConnectClient.permissionController.getGrantedPermissions().also {
                ActivityFeatures.healthConnectPermissions = it
            }
        } catch (e: RemoteException) {
            Logger.d("Health connect", "crashed getGrantedPermissions")
            ActivityFeatures.healthConnectPermissions
        }
        // Every listed permission must be granted; six of the seven read permissions still gives
        // false.
        val hasAllPermissions = grantedPermissions.containsAll(healthConnectPermissions)

        // Inform the callback with the result
        if (!hasAllPermissions && ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.ShowBigBanner) {
            ActivityFeatures.healthConnectStatus = ActivityFeatures.HealthConnectStatus.ShowBigBanner
            hcConnectionViewModel.healthConnectStatus.value =
                ActivityFeatures.healthConnectStatus
            function(hasAllPermissions)
            return@launch
        }

        // GivePermissions or ShowBigBanner with full access becomes Approved after
        // handleSwitchedToHealthConnect; Approved without full access becomes GivePermissions
        // after handleSwitchedToEvvolor; other full-access cases become Approved with no switch
        // call; the rest become GivePermissions.
        val status: ActivityFeatures.HealthConnectStatus

        if (hasAllPermissions && (ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.GivePermissions || ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.ShowBigBanner)) {
            hcConnectionViewModel.handleSwitchedToHealthConnect()
            status = ActivityFeatures.HealthConnectStatus.Approved
        } else if (!hasAllPermissions && ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.Approved) {
            hcConnectionViewModel.handleSwitchedToEvvolor()
            status = ActivityFeatures.HealthConnectStatus.GivePermissions
        } else if (hasAllPermissions) {
            status = ActivityFeatures.HealthConnectStatus.Approved
        } else {
            status = if (ActivityFeatures.healthConnectStatus != ActivityFeatures.HealthConnectStatus.ShowBigBanner) {
                ActivityFeatures.HealthConnectStatus.GivePermissions
            } else {
                ActivityFeatures.HealthConnectStatus.ShowBigBanner
            }

        }
        ActivityFeatures.healthConnectStatus = status
        hcConnectionViewModel.healthConnectStatus.value =
            ActivityFeatures.healthConnectStatus
        function(hasAllPermissions)
    }
}

/**
 * Helper method to invoke the health connect completion callback on the main thread.
 */
private fun HomePageActivity.invokeHealthConnectCallback(success: Boolean) {
    // The field is read when the coroutine runs, not at this call; a null field does nothing, and
    // lifecycleScope drops delivery once the activity is destroyed.
    lifecycleScope.launch(Dispatchers.Main) {
        mOnCompleteHealthConnectPermissions?.invoke(success)
    }
}

fun HomePageActivity.onResumeHealthConnect() {
    // A GivePermissions status skips the check on resume entirely.
    if (ActivityFeatures.healthConnectStatus == ActivityFeatures.HealthConnectStatus.GivePermissions) return
    checkHasAllHCPermissions { hasPermissions ->
        if (hasPermissions) {
            // This refresh passes no callback, so it clears any callback stored earlier.
            if (HealthConnectConsts.isUsingHealthConnect) {
                updateHealthConnectData()
            }
        } else {
            // Written only when currently true, so observers are not notified with an unchanged
            // value.
            if (HealthConnectConsts.isUsingHealthConnectLiveData.value == true) {
                HealthConnectConsts.isUsingHealthConnectLiveData.value = false
            }
        }
    }
}

private fun HomePageActivity.openPlayStoreWithHealthConnect() {
    // Create a link to the Play Store
    val url = "https://play.google.com/store/apps/details?id=com.google.android.apps.healthdata&hl=en&gl=US"
    // If no app can handle the view intent, a generic toast is shown instead.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    try {
        startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show()
    }
}
