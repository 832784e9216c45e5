/*
 * Guides the user through granting location permissions, choosing which ones to request by API
 * level and current grants and choosing the title and subtitle keys for each state. Three flags
 * hold the precise-location flow: isPreciseLocationNeeded comes from the constructor, updateTitles
 * sets preciseHasBeenShown when it shows the precise-accuracy text, and the confirm-button
 * listener set in onViewCreated sets preciseHasBeenSelected and clears isPreciseLocationNeeded.
 * isPermissionGranted reads these flags on Android 12+, so whether the step counts as done depends
 * on that order of events, not only on the system permission state. updateTitles runs when the
 * view is created and again after each allow-button change.
 */
package com.evvolor.app.onboarding.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.app.permission.Util
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

class LocationPermissionFragment(
    private var isPreciseLocationNeeded: Boolean = false) : OSPermissionsFragment() {
    private val isMeals: Boolean = DomainOptions.isMeals()
    /**
     * Read once when the fragment is built; later preference changes don't alter the texts chosen
     * below.
     */
    private val isSyncingScale: Boolean =
        Core.instance.sharedPreferences.getBoolean("KEY_IS_SYNCING_SCALE", false)

    /**
     * Dictionary keys, not resolved text; they are passed to setTextKey. When both flags are true,
     * the scale-sync keys win over the meals keys.
     */
    override val title: String = if (isSyncingScale) "OB_location_permissions_title_bluetooth"
                        else if(isMeals) "OB_location_permissions_title_meals"
                        else "OB_location_permissions_title"

    override val subtitle: String = if (isSyncingScale) "OB_location_permissions_subtitle_bluetooth"
                        else if(isMeals) "OB_location_permissions_subtitle_meals"
                        else "OB_location_permissions_subtitle"

    val deniedTitle: String = "OB_location_denied_title"

    val deniedSubtitle: String = "OB_location_denied_explanation"

    override val nextBtn: String = "OB_location_permissions_button"

    val deniedImage = R.drawable.denied_motion_image

    private val alwaysAllowTitle: String = "OB_always_allow_location_title"
    private val alwaysAllowText: String = "OB_always_allow_location_text"

    private val precisePermissionTitle: String = "Permission_location_full_accuracy_title"

    private val precisePermissionText: String = "Permission_location_full_accuracy_text"

    override val image: Int = R.drawable.ic_location_permission_bit

    override fun notNowMessage(): String {
        return Dictionary.get("Permission_location_not_now_dialogue")
    }

    override fun getAppScreenName(): String {
        return "Location Permission"
    }

    private val TAG = "LocationPermissionFragment"

    /**
     * Set by the confirm-button click; with preciseHasBeenShown it lets isPermissionGranted return
     * true.
     */
    private var preciseHasBeenSelected = false
    /**
     * Set by updateTitles only while precise location is needed and the approximate-only state is
     * shown.
     */
    private var preciseHasBeenShown = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the confirm button's listener so it opens the app details settings screen
        // instead.
        if (isPreciseLocationNeeded) {
            requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn)!!.setOnClickListener {
                preciseHasBeenSelected = true
                isPreciseLocationNeeded = false
                startActivity(Utils.getInstalledAppDetailsActivityIntent(requireContext()))
            }
        }
        // Runs after the listener is set, so the button label it may change belongs to the
        // re-wired button.
        updateTitles()
    }

    private fun updateTitles() {
        val missingPermissions = getMissingPermissions()
        val isFineLocationMissing = isMissingPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val isCoarseLocationMissing =
            isMissingPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        val isBackgroundLocationMissing =
            isMissingPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        Logger.d(
            TAG,
            "Permissions staus: Is FINE_LOCATION missing - $isFineLocationMissing, Is COARSE_LOCATION missing $isCoarseLocationMissing, is BACKGROUND_LOCATION missing $isBackgroundLocationMissing"
        )

        // Fine missing while coarse and background are granted means an approximate-only grant.
        // The precise-accuracy texts are shown, and the button is relabelled only if precise
        // location is needed.
        if (isFineLocationMissing && !isCoarseLocationMissing && !isBackgroundLocationMissing) {
            if (isPreciseLocationNeeded) {
                preciseHasBeenShown = true
                requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn)!!
                    .setTextKey("Go_to_settings_button")
            }
            requireView().findViewById<DictionaryTextView>(EvvolorId.permissionTitle)!!
                .setTextKey(precisePermissionTitle)
            requireView().findViewById<DictionaryTextView>(EvvolorId.permissionSubtitle)!!
                .setTextKey(precisePermissionText)
        } else if (missingPermissions.size == 1 && missingPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            requireView().findViewById<DictionaryTextView>(EvvolorId.permissionTitle)!!
                .setTextKey(alwaysAllowTitle)
            requireView().findViewById<DictionaryTextView>(EvvolorId.permissionSubtitle)!!
                .setTextKey(alwaysAllowText)
        } else if (!Util.shouldShowRequestPermission(requireContext(), missingPermissions)) {
            requireView().findViewById<DictionaryTextView>(EvvolorId.permissionTitle)!!
                .setTextKey(deniedTitle)
            requireView().findViewById<DictionaryTextView>(EvvolorId.permissionSubtitle)!!
                .setTextKey(deniedSubtitle)
            // A safe call here, unlike the text views, so a layout without this image view is
            // tolerated.
            requireView().findViewById<ImageView>(EvvolorId.permissionImage)
                ?.setImageResource(deniedImage)

            showMaybeLater()
        } else {
            requireView().findViewById<DictionaryTextView>(EvvolorId.permissionTitle)!!.setTextKey(title)
            requireView().findViewById<DictionaryTextView>(EvvolorId.permissionSubtitle)!!
                .setTextKey(subtitle)
        }
    }

    override fun onAllowButtonChanged() {
        super.onAllowButtonChanged()
        // Re-evaluates the texts after the parent updates the allow button, so they follow the
        // latest grant state.
        updateTitles()
    }

    override val permissionName: String get() {
        return Manifest.permission.ACCESS_FINE_LOCATION
    }

    /**
     * Worked cases: on API 31+ with fine and coarse both missing, both are requested, and with
     * only fine missing, fine alone; on API 29, fine and background are requested together; on
     * other levels, fine alone. Once fine is granted, only background is requested, whatever the
     * level.
     */
    override fun getMissingPermissions(): Array<String> {
        val isFineLocationMissing = isMissingPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val isCoarseLocationMissing =
            isMissingPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        return when {
            isFineLocationMissing -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (isCoarseLocationMissing) {
                        Logger.d(
                            TAG,
                            "Ask for both ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION permission"
                        )
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    } else {
                        Logger.d(
                            TAG,
                            "Ask for ACCESS_FINE_LOCATION permission"
                        )
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    Logger.d(
                        TAG,
                        "Ask for both ACCESS_FINE_LOCATION and ACCESS_BACKGROUND_LOCATION permission"
                    )
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                } else {
                    Logger.d(TAG, "Ask for ACCESS_FINE_LOCATION permission")
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }

            else -> {
                Logger.d(
                    TAG,
                    "Ask for ACCESS_BACKGROUND_LOCATION permission"
                )
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
    }

    private fun isMissingPermission(permission: String): Boolean {
        val permissionStatus = ContextCompat.checkSelfPermission(requireContext(), permission)
        // Any status other than PERMISSION_DENIED counts as present.
        return permissionStatus == PackageManager.PERMISSION_DENIED
    }

    override fun isPermissionGranted(): Boolean {
        // Uses the mandatory list from PermissionsUtils, not isMissingPermission, so it needs no
        // attached fragment context.
        val permissionsToGrant =
            PermissionsUtils.getMandatoryPermissionsToGrant(Core.instance.context)
        var isFineLocationMissing =
            permissionsToGrant.contains(Manifest.permission.ACCESS_FINE_LOCATION)
        val isBackgroundLocationMissing =
            permissionsToGrant.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val isLoggedIn = Core.instance.sharedPreferences.getBoolean("LoggedIn", false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Logged-in users need both location permissions, others at least one
            val isLocationMissing = if (isLoggedIn)
                // Example: fine granted and background missing gives true for a logged-in user but
                // false otherwise, because only one of the two is missing.
                isFineLocationMissing || isBackgroundLocationMissing
            else
                isFineLocationMissing && isBackgroundLocationMissing
            // On Android 12+ the precise-flow checks run in order and the first match decides the
            // result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (isPreciseLocationNeeded && !preciseHasBeenShown) {
                    Logger.d(
                        TAG,
                        "PreciseLocation Permission needs to be shown, therefore permission isn't granted"
                    )
                    return false
                }
                if (isPreciseLocationNeeded && preciseHasBeenShown && !preciseHasBeenSelected) {
                    Logger.d(
                        TAG,
                        "PreciseLocation Permission had been shown and not selected, therefore permission isn't granted"
                    )
                    return false
                }
                // Reached after the settings click, which cleared isPreciseLocationNeeded; it
                // returns true without rechecking the system grants.
                if (preciseHasBeenShown && !isPreciseLocationNeeded && preciseHasBeenSelected) {
                    Logger.d(
                        TAG,
                        "PreciseLocation Permission had been shown and selected: granted."
                    )
                    return true
                }
                // Approximate-only state: it is treated as not granted only while the precise flow
                // is active; otherwise it falls through to true.
                if (!isBackgroundLocationMissing && isFineLocationMissing) {
                    Logger.d(
                        TAG,
                        "PreciseLocation Permission need to be asked: ${isPreciseLocationNeeded || preciseHasBeenShown}"
                    )
                    if (isPreciseLocationNeeded || preciseHasBeenShown) return false
                } else if (isLocationMissing) {
                    return false
                }
                return true
            }
            // On API 29 and 30, the combined result is carried in isFineLocationMissing for the
            // shared return below.
            isFineLocationMissing = isLocationMissing
        }

        Logger.d(TAG, "Is permission granted $isFineLocationMissing")
        // Below API 29 only the fine-location grant decides the result.
        return !isFineLocationMissing
    }

    override fun nextSelected(index: Int) {
        // The incoming index is not used; super receives 1 for the meals domain and 0 otherwise.
        val fromMealsCoachingMarkValue = when {
            isMeals -> 1
            else -> 0
        }
        super.nextSelected(fromMealsCoachingMarkValue)
    }
}
