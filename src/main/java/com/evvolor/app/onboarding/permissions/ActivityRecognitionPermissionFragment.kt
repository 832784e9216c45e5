/*
 * Shows the onboarding screen that asks for the activity-recognition runtime permission, relying
 * on OSPermissionsFragment for the request flow. The title, subtitle, button key and image switch
 * between a meals variant and a default one, based on a flag read once when the fragment is
 * created. After the view is created, the inherited shouldShowRequest flag picks either the
 * request copy or the denied copy. A change of the allow button always switches to the denied
 * copy, denied image and maybe-later option. The request subtitle gets an activity name: the first
 * custom activity if there is one, otherwise the first manual activity id stored as JSON in shared
 * preferences.
 */
package com.evvolor.app.onboarding.permissions

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.app.domains.activity.AddedCustomActivities
import com.evvolor.app.onboarding.fragments.OBManualActivitySelectFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
class ActivityRecognitionPermissionFragment : OSPermissionsFragment() {
    /**
     * Read once at construction, so nextBtn and image below keep the variant chosen at that point
     * even if DomainOptions changes later.
     */
    private val isMeals = DomainOptions.isMeals()

    override val title: String
        get() = if (isMeals) "OB_motion_permissions_title_meals" else "OB_motion_permissions_title"

    override val subtitle: String
        get() = if (isMeals) "OB_motion_permissions_subtitle_meals" else "OB_motion_permissions_subtitle"

    /**
     * These two are dictionary keys passed to setTextKey, not resolved text.
     */
    val deniedTitle = "OB_motion_denied_title"

    val deniedSubtitle = "OB_motion_denied_explanation"

    override val permissionName: String
        get() = Manifest.permission.ACTIVITY_RECOGNITION

    override fun getAppScreenName(): String = "Motion permission"

    val deniedImage: Int
        get() = R.drawable.denied_motion_image

    override val nextBtn = if (isMeals) "OB_motion_permissions_button_meals" else "OB_motion_permissions_button"

    private val TAG = "ARPermissionFragment"

    override val image = if (isMeals) R.drawable.ic_motion_permission else R.drawable.ic_motion_ballee

    /**
     * The incoming index is ignored: the base always receives 1 for the meals variant and 0
     * otherwise.
     */
    override fun nextSelected(index: Int) {
        super.nextSelected(if (isMeals) 1 else 0)
    }

    override fun onAllowButtonChanged() {
        super.onAllowButtonChanged()
        // Runs after the base handling, so the denied title, explanation and image replace
        // whatever the base left on screen.
        updateTitles(shouldShowRequest = false)
    }

    // The runtime permission only exists from Android Q; older versions grant it implicitly.
    override fun isPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            Core.instance.context,
            Manifest.permission.ACTIVITY_RECOGNITION
        ) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    /**
     * True shows the request title and a subtitle filled with an activity name; false shows the
     * denied title, explanation and image.
     */
    private fun updateTitles(shouldShowRequest: Boolean) {
        if (shouldShowRequest) {
            requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionTitle).setTextKey(title)
            // Custom activities take precedence over the stored manual selection.
            val selection = if (AddedCustomActivities.isNotEmpty()) {
                AddedCustomActivities.first()
            } else {
                // Falls back to the first manual activity picked during onboarding
                val sharedPreferences: SharedPreferences = Core.instance.sharedPreferences
                // The key is "selected:" plus the selection fragment's simple class name, for
                // example "selected:OBManualActivitySelectFragment".
                val selectionKey = "selected:" + OBManualActivitySelectFragment::class.java.simpleName
                var selectedIds: ArrayList<*> = ArrayList<Any>()
                val json = sharedPreferences.getString(selectionKey, null)
                if (json != null) {
                    try {
                        // Gson parses into an untyped list, where JSON numbers become Double,
                        // which is why the first element is read as Number below; malformed JSON
                        // is swallowed and leaves the empty list.
                        selectedIds = Gson().fromJson(json, ArrayList::class.java)
                    } catch (ex: JsonSyntaxException) {
                    }
                }

                // With nothing stored or parsable, an empty string is passed as the subtitle
                // argument.
                if (selectedIds.isEmpty()) ""
                else {
                    // For stored JSON "[2]", Gson yields 2.0, toInt gives 2, and the name of
                    // ManualActivityType.values()[2] becomes the selection.
                    val activityIndex = (selectedIds.first() as Number).toInt()
                    ManualActivityType.values()[activityIndex].name
                }
            }
            requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionSubtitle)
                .setTextKey(subtitle, selection)
        } else {
            requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionTitle)
                .setTextKey(deniedTitle)
            requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionSubtitle)
                .setTextKey(deniedSubtitle)
            // Only the image lookup uses a safe call, so a layout without permissionImage skips
            // the image change while the title lookups require their views.
            requireView().findViewById<ImageView>(com.evvolor.app.R.id.permissionImage)?.setImageResource(
                deniedImage
            )
            showMaybeLater()
        }
    }

    /**
     * Only the single activity-recognition permission is requested.
     */
    override fun getMissingPermissions(): Array<out String> {
        return arrayOf(permissionName)
    }

    override fun notNowMessage(): String {
        return Dictionary.get("Permission_activity_not_now_dialogue")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base setup, using the base's shouldShowRequest flag to choose the request
        // or denied copy.
        updateTitles(shouldShowRequest)
    }
}
