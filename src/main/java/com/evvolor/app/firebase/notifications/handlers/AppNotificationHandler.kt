/*
 * Builds and posts a local notification from a push payload Bundle. showNotification reads the id,
 * token and interaction id and reports them to Segment. It picks a critical or general channel
 * from the AppNotification found by group name and builds the base notification. When
 * "additional_functionality" is present, it raises priority, sets the large icon, may fold the id
 * into one per group and adds action buttons chosen by its "sc_tags". It then attaches the content
 * intent and posts under the shared tag field. The MED branch sets that tag before building the
 * medication buttons, getBroadcastPendingIntent stamps it into each button, and
 * dismissNotification cancels under both tags.
 */
package com.evvolor.app.firebase.notifications.handlers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.firebase.notifications.constants.AppNotification
import com.evvolor.app.firebase.notifications.constants.NotificationType
import com.evvolor.app.firebase.notifications.handlers.NotificationActionHandler.Action
import com.evvolor.app.firebase.notifications.smartClient.SmartClientTags
import com.evvolor.app.firebase.notifications.smartClient.receivers.MealReportBroadcastReceiver
import com.evvolor.app.firebase.notifications.smartClient.receivers.MedicationStatusUpdateBroadcastReceiver
import com.evvolor.app.firebase.notifications.smartClient.workers.MealWorker.Companion.MealOption
import com.evvolor.app.firebase.notifications.snooze.NotificationSnoozeBroadcastReceiver
import com.evvolor.app.util.DismissButtonReceiver
import com.evvolor.app.util.notNullOrEmpty
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.medication.broadcast.DosageMaintenanceBroadcastReceiver
import com.evvolor.notifications.NotificationChannelManager
import com.evvolor.notifications.broadcast.NotificationsBroadcastReceiver

/**
 * As an object, all state here lives once per process, so the tag field is shared by every call:
 * one call's building and posting must finish before the next call resets it.
 */
object AppNotificationHandler {
    /**
     * Tag of the notification being built. NotificationManager matches tag and id together, so
     * dismissNotification tries each tag this can hold. Only the MED branch changes it, and
     * showNotification resets it before each post.
     */
    private var tag: String = NotificationType.NORMAL.name

    /**
     * Entry point for a received payload. The bundle must hold "notification_type" as a
     * NotificationType, because getPendingIntent casts it for the content intent and for several
     * buttons.
     */
    @JvmStatic
    fun showNotification(context: Context, bundle: Bundle) {
        Logger.d("NotificationHandler", "displayNotification")
        // Resets the tag so that a medication tag left from an earlier post does not carry over to
        // this one.
        tag = NotificationType.NORMAL.name

        // Defaults to 0 when the payload has no id. It is a var because groups that disallow
        // multiple notifications replace it below.
        var id = bundle.getInt("id", 0)
        val token = bundle.getString("token").orEmpty()
        // Read as an Int, so it is 0 when absent. It goes to Segment and, through the bundle, to
        // the meal buttons.
        val subdomain = bundle.getInt("interaction_id")
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val additionalFunctionality = bundle.getBundle("additional_functionality")
        val extraDataBundle = bundle.getBundle("EXTRA_DATA_BUNDLE")

        Logger.d("NotificationHandler", "showNotification: $id")
        // Reports the id as received, before any per-group replacement.
        reportSegment(id, token, subdomain)

        val groupName = additionalFunctionality?.getGroupName()
        val appNotification = AppNotification.getByGroupName(groupName)
        // On API 26 and up this registers the channel as a side effect. Below that no channel
        // exists and the general id is still returned for the builder.
        val notificationChannelID =
            notificationManager.createNotificationChannel(additionalFunctionality, appNotification)

        val notificationBuilder =
            createNotificationBuilder(context, bundle, notificationChannelID)
        val urlBundle = additionalFunctionality?.getDeepLinkUrl()

        var functionalityExtra: Pair<String, Bundle>? = null
        additionalFunctionality?.let {
            appNotification?.inAppPopup

            groupName?.let {
                // On devices below API 26 the builder priority decides how prominent the
                // notification is; from API 26 the critical channel's importance does.
                if (appNotification?.isCritical == true) {
                    notificationBuilder.priority = NotificationCompat.PRIORITY_MAX
                }
                notificationBuilder.setLargeIcon(appNotification)

                // Example: two posts in group "X" with ids 10 and 11 both post under
                // "X".hashCode(). The second therefore replaces the first when the tag is also the
                // same. This runs before the buttons are built, so their intents carry the
                // replaced id.
                if (appNotification?.allowMultiple == false) {
                    id = notificationIDPerGroup(groupName, id)
                }
            }

            // The callback fires only in the MEAL branch. It hands back the meal navigation
            // extras, which become the content intent's extra below.
            notificationBuilder.setSmartClientActions(
                context,
                bundle,
                id,
                extraDataBundle,
                groupName,
                it
            ) {
                functionalityExtra = it
            }

            // This changes the caller's bundle after the buttons were built, so only the content
            // intent built next sees the url and the id of -1. The notification itself still posts
            // under the local id.
            if (urlBundle != null) {
                bundle.putString("url", urlBundle)
                bundle.putInt("id", -1)
            }
        }

        // The request code is the notification id. With FLAG_CANCEL_CURRENT, a later post with the
        // same id and an equal intent cancels this content intent and replaces it.
        notificationBuilder.setContentIntent(
            context.getPendingIntent(
                bundle,
                id,
                extra = functionalityExtra
            )
        )

        // The tag is NORMAL unless the MED branch changed it during this call. Cancelling requires
        // the same tag and id.
        notificationManager.notify(tag, id, notificationBuilder.build())
    }

    /**
     * Title and message may be null. BigTextStyle shows the full body when expanded, while content
     * text is the one-line form. Auto-cancel removes the notification when it is tapped.
     */
    private fun createNotificationBuilder(
        context: Context,
        bundle: Bundle,
        channelID: String
    ): NotificationCompat.Builder {
        val title: String? = bundle.getString("title")
        val body: String? = bundle.getString("message")

        return NotificationCompat.Builder(context, channelID)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentText(body)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_SOUND)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setSmallIcon(R.drawable.app_icon_notification)
            .setTicker(context.getString(R.string.app_name))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    private fun addActionName(intent: Intent, action: Action) {
        val actionTitle = action.title
        intent.putExtra("button_name", actionTitle)
    }

    /**
     * From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added there.
     * Earlier versions get FLAG_CANCEL_CURRENT alone.
     */
    private fun getIntentFlags(): Int {
        val intentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            null
        }

        return intentFlags ?: PendingIntent.FLAG_CANCEL_CURRENT
    }

    /**
     * Request codes matter here. PendingIntents with the same component and code are equal even
     * when extras differ, and FLAG_CANCEL_CURRENT then cancels the earlier one. The intent's data
     * therefore names its notification id, so that each notification's buttons are its own, and
     * the tag goes along so that the receiver cancels the notification as it was posted.
     */
    private fun getBroadcastPendingIntent(intent: Intent, context: Context, id: Int): PendingIntent {
        // Callers must put EXTRA_NOTIFICATION_ID on the intent before calling, or the data falls
        // back to 0. Example: id 42 gives the data "notification:42", so buttons of notifications
        // 42 and 43 stay apart even with equal request codes.
        intent.data = Uri.fromParts("notification", "${intent.getIntExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, 0)}", null)
        intent.putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_TAG, tag)
        // The id parameter is the request code; callers pass an action code here, not the
        // notification id.
        return PendingIntent.getBroadcast(context, id, intent, getIntentFlags())
    }

    /**
     * No data is set here, so two such intents differ only through their request code, component,
     * action or type.
     */
    private fun getActivityPendingIntent(intent: Intent, context: Context, id: Int): PendingIntent {
        return PendingIntent.getActivity(context, id, intent, getIntentFlags())
    }

    /**
     * Generate a PendingIntent that will start a new activity.
     */
    private fun Context.getPendingIntent(
        bundle: Bundle,
        id: Int,
        extra: Pair<String, Bundle>? = null,
        type: String? = null,
        action: Action? = null,
    ): PendingIntent {
        // buildIntent on the payload's type decides which activity opens.
        val notificationType = bundle.getSerializable("notification_type") as NotificationType
        val intent = notificationType.buildIntent(this, bundle)

        // The extra is stored under the Pair's first value as its key, for example
        // "key_navigation_data" with the meal bundle.
        extra?.let {
            intent.putExtra(it.first, it.second)
        }
        // The type takes part in Intent equality. A button that shares the notification id as its
        // request code still does not cancel the content intent.
        type?.let { typeValue ->
            intent.type = typeValue
        }
        // Only buttons pass an action, so only they record "button_name".
        action?.let {
            addActionName(intent, action)
        }

        return getActivityPendingIntent(intent, this, id)
    }

    /**
     * With a null group the id is kept. Otherwise every notification of the group gets the same id
     * from the string's hash.
     */
    private fun notificationIDPerGroup(groupName: String?, id: Int): Int {
        var newID = id

        groupName?.let {
            newID = it.hashCode()
        }

        Logger.d("NotificationHandler", "change the notification id to: $newID")
        return newID
    }

    /**
     * The request code is the action's code, or 5 when it has none.
     */
    private fun Context.buildDosageMaintenanceAction(id: Int, medicationId: Int): NotificationCompat.Action {
        val action = Action.DosageMaintenance
        val intent = Intent(this, DosageMaintenanceBroadcastReceiver::class.java)

        intent.putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, id)
        intent.putExtra("EXTRA_MEDICATION_ID", medicationId)
        addActionName(intent, action)

        val pendingIntent = getBroadcastPendingIntent(intent, this, action.code ?: 5)

        return NotificationCompat.Action.Builder(action.icon, action.title, pendingIntent).build()
    }

    /**
     * An explicit status overrides the action's code both as EXTRA_STATUS and as the request code.
     */
    private fun Context.buildMealAction(
        action: Action,
        id: Int,
        serverId: Int,
        token: String,
        subdomain: Int,
        groupName: String?,
        buttonName: String,
        status: Int? = null,
    ): NotificationCompat.Action {
        val intent = Intent(this, MealReportBroadcastReceiver::class.java)

        intent.putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, id)
        intent.putExtra("server_id", serverId)
        intent.putExtra(MealReportBroadcastReceiver.EXTRA_STATUS, status ?: action.code)
        intent.putExtra("token", token)
        intent.putExtra("button_name", buttonName)
        intent.putExtra("group_name", groupName)
        intent.putExtra("interaction_id", subdomain)

        addActionName(intent, action)

        // Order of precedence: status first, then the action's code, then 0. Accept and Dismiss
        // therefore stay apart by their action codes.
        val code = status ?: action.code ?: 0

        val pendingIntent = getBroadcastPendingIntent(intent, this, code)

        return NotificationCompat.Action.Builder(action.icon, action.title, pendingIntent).build()
    }

    /**
     * Opens an activity rather than a receiver. It reuses the notification id as its request code,
     * with the type "Notification Meal Button Edit" to keep it apart from the content intent.
     */
    private fun buildMealActionActivity(
        context: Context,
        title: String,
        icon: Int,
        id: Int,
        serverId: Int,
        mealType: Int,
        bundle: Bundle
    ): NotificationCompat.Action {
        val actionType = "Notification Meal Button Edit"
        val pendingIntent = context.getPendingIntent(
            bundle,
            id,
            extra = getMealBundle(id, serverId, mealType, actionType),
            type = actionType
        )

        return NotificationCompat.Action.Builder(icon, title, pendingIntent).build()
    }

    /**
     * The same bundle feeds both the content intent and the Edit button. Only the button passes a
     * button name, so only its bundle holds "button_name".
     */
    private fun getMealBundle(id: Int, serverId: Int, mealType: Int, buttonName: String? = null): Pair<String, Bundle> {
        val bundle = Bundle().apply {
            putInt(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, id)
            putInt("item_id", serverId)
            putInt("meal_type", mealType)
            buttonName?.let {
                putString("button_name", buttonName)
            }
            putString("subdomain", "subdomain_add_meal")
        }
        return Pair("key_navigation_data", bundle)
    }

    /**
     * Forwards the whole EXTRA_DATA_BUNDLE and a fixed snooze of 15 minutes. The extras are set
     * inside apply before getBroadcastPendingIntent reads the id. The request code is the action's
     * code, or 0.
     */
    private fun Context.buildMedicationSnoozeAction(bundle: Bundle?, id: Int): NotificationCompat.Action {
        val action = Action.MedicationSnooze
        val intent = Intent(this, NotificationSnoozeBroadcastReceiver::class.java).apply {
            putExtra("EXTRA_DATA_BUNDLE", bundle)
            putExtra("SNOOZE_TIME_MINUTES", 15)
            putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, id)
            addActionName(this, action)
        }

        val pendingIntent = getBroadcastPendingIntent(intent, this, action.code ?: 0)

        return NotificationCompat.Action.Builder(action.icon, action.title, pendingIntent).build()
    }

    /**
     * Take and Skip share this builder and differ by the action's code, which is used both as
     * EXTRA_STATUS and as the request code. The medication data may be null.
     */
    private fun Context.buildMedicationAction(action: Action, id: Int, medicationData: String?): NotificationCompat.Action {
        val intent = Intent(this, MedicationStatusUpdateBroadcastReceiver::class.java).apply {
            putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, id)
            putExtra("MEDICATIONS_DATA", medicationData)
            putExtra(MedicationStatusUpdateBroadcastReceiver.EXTRA_STATUS, action.code)

            addActionName(this, action)
        }

        val pendingIntent = getBroadcastPendingIntent(intent, this, action.code ?: 0)

        return NotificationCompat.Action.Builder(action.icon, action.title, pendingIntent).build()
    }

    /**
     * Opens the DOSAGE activity built from the payload. The request code is the action's code, or
     * 4.
     */
    private fun Context.buildDosageAction(id: Int, bundle: Bundle): NotificationCompat.Action {
        val action = Action.MedicationDosage
        val notificationType = NotificationType.DOSAGE
        val intent = notificationType.buildIntent(this, bundle)

        intent.putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, id)
        addActionName(intent, action)

        // The type names the notification, so that each notification's button is its own; data
        // would be read as a deep link.
        intent.type = "notification/$id"
        val pendingIntent = getActivityPendingIntent(intent, this, action.code ?: 4)

        return NotificationCompat.Action.Builder(action.icon, action.title, pendingIntent).build()
    }

    /**
     * Runs on every post. Creating a channel whose id already exists does not reset settings the
     * user changed. A critical channel needs both the extra bundle and an AppNotification marked
     * critical.
     */
    private fun NotificationManager.createNotificationChannel(
        bundleAdditionalFunctionality: Bundle?,
        appNotification: AppNotification?
    ): String {
        var channelID = NotificationChannelManager.GENERAL_NOTIFICATION_CHANNEL_ID

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (bundleAdditionalFunctionality != null && appNotification?.isCritical == true) {
                channelID = NotificationChannelManager.CRITICAL_NOTIFICATION_CHANNEL_ID
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channelName = NotificationChannelManager.CRITICAL_NOTIFICATION_CHANNEL_NAME()
                val notificationChannel = NotificationChannel(channelID, channelName, importance)
                createNotificationChannel(notificationChannel)
            } else {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channelName = NotificationChannelManager.GENERAL_NOTIFICATION_CHANNEL_NAME()
                val notificationChannel = NotificationChannel(channelID, channelName, importance)
                createNotificationChannel(notificationChannel)
            }
        }
        return channelID
    }

    private fun Bundle?.getDeepLinkUrl(): String? {
        val deepLinkUrl = this?.getString("url").notNullOrEmpty()
        Logger.d("NotificationHandler", "url = $deepLinkUrl")
        return deepLinkUrl
    }

    private fun Bundle.getGroupName(): String? {
        val groupName = this.getString("group_name")
        Logger.d("NotificationHandler", "groupName = $groupName")
        return groupName
    }

    private fun NotificationCompat.Builder.setLargeIcon(appNotification: AppNotification?) {
        // The female icon is used whenever one is defined and the user's gender value is not 1.
        // Otherwise the plain large icon is used, or none if that is null too.
        val largeIconValue = if (appNotification?.largeIconFemale != null &&
            UserEvvolor.getInstance().gender != 1
        ) {
            appNotification.largeIconFemale
        } else {
            appNotification?.largeIcon
        }

        largeIconValue?.let {
            // Loads the drawable through Core's context, not the caller's, and converts it to a
            // Bitmap, since the builder takes a Bitmap.
            val drawable = ContextCompat.getDrawable(Core.getInstance().context, it)
            val largeIcon = Utils.drawableToBitmap(drawable)
            setLargeIcon(largeIcon)
        }
    }

    /**
     * The tag string is tested by substring in the order below, and the first match wins. A string
     * naming both WBTN and MED gets only the WBTN button.
     */
    private fun NotificationCompat.Builder.setSmartClientActions(
        context: Context,
        bundle: Bundle,
        id: Int,
        extraData: Bundle?,
        groupName: String?,
        additionalFunctionality: Bundle,
        callback: (Pair<String, Bundle>) -> Unit
    ) {
        val additionalTag = additionalFunctionality.getString("sc_tags")

        additionalTag?.let {
            when {
                additionalTag.contains(SmartClientTags.WBTN.name) -> {
                    setWBTNAction(context, bundle, id)
                }

                additionalTag.contains(SmartClientTags.MED.name) -> {
                    // Set before the medication buttons are built, so their broadcast intents
                    // carry MEDICATION. The final post uses the same tag.
                    tag = NotificationType.MEDICATION.name
                    setMedicationActions(additionalFunctionality, context, id, extraData)
                }

                additionalTag.contains(SmartClientTags.PAH_PROMS.name) -> {
                    setPAHPromsActions(additionalFunctionality, context, id, bundle)
                }

                additionalTag.contains(SmartClientTags.MEAL.name) -> {
                    // Missing values become -1 and are passed on unchanged.
                    val mealType = additionalFunctionality.getInt("meal_type", -1)
                    val server_id: Int = additionalFunctionality.getInt("server_id", -1)

                    // Runs before the buttons, so the content intent gets the meal extras without
                    // a button name.
                    callback(getMealBundle(id, server_id, mealType))
                    setMealActions(additionalFunctionality, id, context, groupName, bundle)
                }
            }
        }
    }

    private fun NotificationCompat.Builder.setMealActions(
        additionalFunctionality: Bundle,
        id: Int,
        context: Context,
        groupName: String?,
        bundle: Bundle
    ) {
        val token = bundle.getString("token").orEmpty()
        val subdomain = bundle.getInt("interaction_id")
        val doAfter = "Notification Meal Button Yes"
        val serverId = additionalFunctionality.getInt("server_id", -1)
        val options = additionalFunctionality.getStringArray("options")
        val mealType = additionalFunctionality.getInt("meal_type", -1)

        // Buttons are added in the order the payload lists them. Unknown keys add nothing, and a
        // missing array adds no buttons.
        options?.forEach { option ->
            when (MealOption.getByKey(option)) {
                MealOption.Accept -> {
                    addAction(context.buildMealAction(Action.MealAccept, id, serverId, token, subdomain, groupName, doAfter))
                }

                MealOption.Edit -> {
                    val secondOptionName = Dictionary.get("Notification_meal_button_edit", "Edit Meal")
                    addAction(
                        buildMealActionActivity(
                            context,
                            secondOptionName,
                            R.drawable.ic_edit,
                            id,
                            serverId,
                            mealType,
                            bundle
                        )
                    )

                }

                MealOption.Dismiss -> {
                    val thirdOptionName = "Notification Meal Button Skip"
                    addAction(context.buildMealAction(Action.MealDismiss, id, serverId, token, subdomain, groupName, thirdOptionName))
                }

                else -> {}
            }
        }
    }

    private fun NotificationCompat.Builder.setPAHPromsActions(
        additionalFunctionality: Bundle,
        context: Context,
        id: Int,
        bundle: Bundle,
    ) {
        // Defaults to 0 when absent. Only the maintenance branch uses it.
        val medicationId = additionalFunctionality.getInt("medication_id", 0)
        val isMaintenanceReminder = additionalFunctionality.getBoolean("is_maintenance_reminder", false)
        // Both dismiss branches post this receiver intent with request code 0; its data names the
        // notification (getBroadcastPendingIntent), so each notification keeps its own button.
        val intent = Intent(context, DismissButtonReceiver::class.java)

        intent.putExtra(NotificationsBroadcastReceiver.EXTRA_NOTIFICATION_ID, id)

        // A maintenance reminder gets a maintenance button; otherwise a dosage button opens the
        // dosage screen. Either way a dismiss button follows.
        if (isMaintenanceReminder) {
            addAction(context.buildDosageMaintenanceAction(id, medicationId))

            val dosageMaintenanceDismiss = Action.DosageMaintenanceDismiss

            // The name must be on the intent before getBroadcastPendingIntent wraps it. Extras
            // added later would not reach the receiver.
            addActionName(intent, dosageMaintenanceDismiss)

            addAction(
                NotificationCompat.Action.Builder(
                    dosageMaintenanceDismiss.icon,
                    dosageMaintenanceDismiss.title,
                    getBroadcastPendingIntent(
                        intent,
                        context,
                        0
                    ),
                ).build()
            )
        } else {
            addAction(context.buildDosageAction(id, bundle))

            val dosageDismiss = Action.MedicationDosageDismiss

            addActionName(intent, dosageDismiss)

            addAction(
                NotificationCompat.Action.Builder(
                    dosageDismiss.icon,
                    dosageDismiss.title,
                    getBroadcastPendingIntent(
                        intent,
                        context,
                        0
                    ),
                ).build()
            )
        }
    }

    /**
     * The title comes from Dictionary under a fixed key. The same key becomes the intent type,
     * which keeps this button apart from the content intent that shares the notification id as its
     * request code.
     */
    private fun NotificationCompat.Builder.setWBTNAction(context: Context, bundle: Bundle, id: Int) {
        val buttonName = "sc_wbtn_button_title"
        val notificationTitle = Dictionary.get(buttonName)
        val icon = R.drawable.ic_weigth_tab_icon

        val action = NotificationCompat.Action
            .Builder(icon, notificationTitle, context.getPendingIntent(bundle, id, type = buttonName, action = Action.WBTN))
            .build()

        addAction(action)
    }

    /**
     * Adds three buttons in fixed order: Take, Skip, then Snooze. Snooze receives the payload's
     * EXTRA_DATA_BUNDLE, which may be null.
     */
    private fun NotificationCompat.Builder.setMedicationActions(
        additionalFunctionality: Bundle,
        context: Context,
        id: Int,
        extra: Bundle?,
    ) {
        val medicationData = additionalFunctionality.getString("MEDICATIONS_DATA")

        val actionTake = context.buildMedicationAction(Action.MedicationTake, id, medicationData)
        addAction(actionTake)

        val actionSkip = context.buildMedicationAction(Action.MedicationSkip, id, medicationData)
        addAction(actionSkip)

        val actionSnooze = context.buildMedicationSnoozeAction(extra, id)
        addAction(actionSnooze)
    }

    /**
     * The token is passed both as the report's first argument and as one of its properties, next
     * to the id and interaction id as strings.
     */
    private fun reportSegment(id: Int, token: String, subdomain: Int) {
        Segment.reportNotification(
            token,
            arrayOf(
                Pair.create("id", id.toString()),
                Pair.create("token", token),
                Pair.create("interaction_id", subdomain.toString()),
            ),
        )
    }

    /**
     * An id of -1 is ignored. Otherwise both tags are cancelled, because the caller does not know
     * which tag was used. Cancelling a tag and id that are not shown does nothing.
     */
    fun dismissNotification(context: Context, notificationID: Int) {
        if (notificationID != -1) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            manager.cancel(NotificationType.NORMAL.name, notificationID)
            manager.cancel(NotificationType.MEDICATION.name, notificationID)
        }
    }
}
