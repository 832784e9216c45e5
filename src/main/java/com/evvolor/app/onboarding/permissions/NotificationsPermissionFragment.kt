/*
 * Onboarding step that asks the user to turn on notifications by sending them to system settings
 * rather than showing a runtime permission dialog. allow() opens the settings page and sets
 * selectedAllow. When the user comes back, PermissionFragment.onResume calls isPermissionGranted,
 * which checks the app-wide switch and the "NOTIFICATION" channel. If notifications are on after
 * an Allow press, a grant is passed to saveResult, and the step finishes through done(true).
 * onViewCreated fills the pushTimeLbl, appNameLbl and usernameTitle labels, using the user's first
 * name when one is known.
 */
package com.evvolor.app.onboarding.permissions

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.app.NotificationManagerCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.api.request.PermissionsRequest
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

class NotificationsPermissionFragment :
    OSPermissionsFragment(R.layout.notifications_permission_fragment) {

    /**
     * Resolved from Dictionary when the fragment instance is constructed, not each time its view
     * is created.
     */
    override val title: String = Dictionary.get("OB_notification_permissions_title")
    /**
     * The empty subtitle and image 0 feed the base class's permissionSubtitle and permissionImage
     * views; this layout's own subtitle view is filled in onViewCreated instead.
     */
    override val subtitle: String = ""
    override val image: Int = 0
    private val deniedTitle: String = "OB_notification_denied_explanation"
    override val nextBtn: String = "OB_notification_permissions_button"

    /**
     * Set by allow() and cleared on every isPermissionGranted call, so a grant is passed to
     * saveResult only when it follows an Allow press in this fragment instance.
     */
    private var selectedAllow = false

    override fun getAppScreenName(): String {
        return "Notifications Permission"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val subtitle = view.findViewById<DictionaryTextView?>(R.id.subtitle)
        subtitle?.let {
            // When the dictionary has no subtitle entry, the view is hidden rather than left
            // showing its layout text.
            Dictionary.getOrNull("OB_notification_permissions_subtitle")?.let {
                subtitle.setText(it)
            }
                ?: AppUtils.hide(subtitle)
        }

        requireView().findViewById<DictionaryTextView>(EvvolorId.pushTimeLbl)
            .setTextKey("OB_notification_msg_time", "1")
        requireView().findViewById<DictionaryTextView>(EvvolorId.appNameLbl)
            .setTextKey("OB_notification_msg_header",context?.getString(R.string.app_name))
        // The dynamic key takes the first name as its argument; without a first name the static
        // key is used and a null argument is still passed to setTextKey.
        val titleKey =
            if (UserEvvolor.getInstance().getfNameUser() != null) "OB_notification_msg_dynamic_title" else "OB_notification_msg_title"
        requireView().findViewById<DictionaryTextView>(EvvolorId.usernameTitle)
            .setTextKey(titleKey,UserEvvolor.getInstance().getfNameUser())
    }

    private val TAG = "NotificationsPermission"

    /**
     * Overrides the runtime request in OSPermissionsFragment. On O and later it opens this app's
     * notification settings; below O it opens the app details page. The result is picked up by the
     * next isPermissionGranted call from onResume.
     */
    override fun allow() {
        selectedAllow = true
        Logger.d(TAG, "Allow pressed")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName())
            startActivity(intent)
        } else {
            startActivity(Utils.getInstalledAppDetailsActivityIntent(requireContext()))
        }
    }

    override val permissionName: String
        get() = PermissionsRequest.Permissions.NOTIFICATIONS_SERVICE.value

    /**
     * When notifications are enabled and Allow was pressed, a PERMISSION_GRANTED result for the
     * notifications name is saved. The flag is reset in both branches, so a later resume saves
     * nothing without a new press, although the base onResume still advances whenever this returns
     * true.
     */
    override fun isPermissionGranted(): Boolean {
        val granted = areNotificationsEnabled(Core.getInstance().context)
        Logger.d(TAG, "Granted: $granted and allowed: $selectedAllow")
        if (granted && selectedAllow) {
            saveResult(arrayOf(permissionName), intArrayOf(PackageManager.PERMISSION_GRANTED))
            selectedAllow = false
        } else {
            selectedAllow = false
        }
        return granted
    }

    override fun notNowMessage(): String = Dictionary.get("Permission_notifications_not_now_dialogue")

    /**
     * Always the single notifications name, which OSPermissionsFragment.onViewCreated passes to
     * Util.shouldShowRequestPermission.
     */
    override fun getMissingPermissions(): Array<String> = arrayOf<String>(permissionName)

    companion object {
        // Returns true only when the app-wide switch is on and the channel check passes. A missing
        // channel or a device below O passes the channel check. For example, switch on with
        // channel importance NONE gives false.
        fun areNotificationsEnabled(context: Context): Boolean {
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            val areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
            // A channel with IMPORTANCE_NONE has been blocked by the user
            val isChannelEnabled = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    notificationManagerCompat.getNotificationChannel("NOTIFICATION")?.importance == NotificationManager.IMPORTANCE_NONE)
            Logger.d(
                "CheckNotificationsEnabled",
                "NotificationsEnabled = $areNotificationsEnabled, chanelEnabled = $isChannelEnabled")
            return areNotificationsEnabled && isChannelEnabled
        }
    }
}
