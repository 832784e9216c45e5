/*
 * Wraps PilgrimSdk setup and control for the app: init reads a client id and secret from Core's
 * shared preferences and registers the SDK with a notification handler, and start, stop and
 * clearAllData forward to the SDK's static calls. updateUser builds a PilgrimUserInfo from the
 * user key and stored preferences and hands it to the SDK. Apart from the backfill callback's call
 * to its super method, the notification handler only logs what the SDK delivers: visits,
 * backfilled visits, geofence events and user state changes. start, stop and clearAllData catch
 * and log any exception, while init and updateUser let failures reach the caller.
 */
package com.evvolor.activityrecognition.pilgrim

import android.content.Context
import android.util.Log
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.PilgrimSdkBackfillNotification
import com.ixtaren.pilgrim.PilgrimSdkGeofenceEventNotification
import com.ixtaren.pilgrim.PilgrimSdkUserStateNotification
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.PilgrimUserInfo
import com.evvolor.core.Core
import com.evvolor.core.Environment
import com.evvolor.logger.Logger

class PilgrimAdapter {
    companion object {

        /**
         * Shared-preference keys that init reads for the client id and secret; the SDK is
         * configured only when both are present.
         */
        const val clientIdKey = "pilgrim_client_id_key"
        const val clientSecretKey = "pilgrim_client_secret_key"

        private const val TAG = "PilgrimSdkApp"
    }

    /**
     * This handler is passed to the builder in init, so these callbacks are attached only after
     * init has found both credentials.
     */
    private val pilgrimNotificationHandler: PilgrimNotificationHandler = object : PilgrimNotificationHandler() {
        override fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification) {
            val visit = notification.visit
            val venue = visit.venue
            Logger.d(TAG,"Handle Visit")
            Log.d(TAG,visit.toString())
        }

        override fun handleBackfillVisit(context: Context, notification: PilgrimSdkBackfillNotification) {
            // Calls the base handler first, which handleVisit does not do, then logs the
            // backfilled visit.
            super.handleBackfillVisit(context, notification)
            val visit = notification.visit
            val venue = visit.venue
            Logger.d(TAG,"Handle Backfill Visit")
            Log.d(TAG,visit.toString())

        }

        // Logs the event count once through Logger, then each event only through android.util.Log.
        override fun handleGeofenceEventNotification(context: Context, notification: PilgrimSdkGeofenceEventNotification) {
            val geofenceEvents: List<GeofenceEvent> = notification.getGeofenceEvents()
            Logger.d(TAG,"Handle geofences size: ${geofenceEvents.size}")
            for (geofence in geofenceEvents) {
                Log.d(TAG,geofence.toString())
            }
        }

        // Unpacks the seven user-state components by position; what gets logged is the list of
        // components that changed.
        override fun handleUserStateChange(context: Context, notification: PilgrimSdkUserStateNotification) {
            val userState = notification.getUserState()
            val movementState = userState.component1()
            val motionState = userState.component2()
            val locationPermissionState = userState.component3()
            val bluetoothEnabledState = userState.component4()
            val locationEnabledState = userState.component5()
            val locationContinuityState = userState.component6()
            val locationSignalState = userState.component7()
            val changedComponents = notification.changedComponents
            // The safe call puts "null" into the message instead of throwing when there is no
            // list.
            Logger.d(TAG,"Handle User State Change size: ${changedComponents?.size}")
            // The components whose change triggered this notification.
            for (component in notification.getChangedComponents()) {
                Log.d("Changed Component", component.name)
            }
        }
    }

    /**
     * Does nothing for a null context; with a context, it configures the SDK only when both stored
     * credentials exist, and otherwise logs and returns.
     */
    fun init(context: Context?) {
        Logger.d(TAG,"Start init")
        if (context != null){
            val prefs = Core.getInstance().sharedPreferences
            val clientId = prefs.getString(clientIdKey, null)
            val clientSecret = prefs.getString(clientSecretKey, null)
            if (clientId != null && clientSecret != null) {
                // Logs only the first character of each credential, or null if the string is
                // empty.
                Logger.d(TAG,"build init config available ${clientId.firstOrNull()} - ${clientSecret.firstOrNull()}")
                // The builder sets the consumer credentials, the logging handler and debug log
                // level, and disables ad identity sharing; PilgrimSdk.with then applies it.
                val builder = PilgrimSdk.Builder(context)
                        .consumer(clientId, clientSecret)
                        .notificationHandler(pilgrimNotificationHandler)
                        .logLevel(LogLevel.DEBUG)
                        .disableAdIdentitySharing()
                PilgrimSdk.with(builder)
            }else{
                Logger.d(TAG,"Unable to init missing config")
            }
        }
    }
    fun start(context : Context?){
        try {
            // A null context makes !! throw a NullPointerException, which the catch below logs
            // instead of propagating; stop and clearAllData behave the same way.
            PilgrimSdk.start(context!!)
            Logger.d(TAG,"Start Called")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("PilgrimStopCrash", e.toString())
        }
    }

    fun stop(context : Context?){
        try {
            PilgrimSdk.stop(context!!)
            Logger.d(TAG,"Stop Called")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("PilgrimStopCrash", e.toString())
        }
    }


    /**
     * Hands the user info to the SDK in two ways: directly on the current instance and through a
     * new builder. A null userKey throws at the !! before anything is sent, and nothing here
     * catches it.
     */
    fun updateUser(userKey : String?, envId : Int){
        var userInfo = PilgrimUserInfo()

        userInfo.setUserId(userKey!!)
        Log.d(TAG,"userID")
        Logger.d(TAG,"userID")

        // -1 means there is no environment id; any other value, including 0, is sent as env_id.
        if(envId != -1) {
            Logger.d(TAG,"userID - envId")
            userInfo.put("env_id", envId.toString())
        }

        // debug is "true" for every non-production environment.
        var debug = !Environment.isProduction()
        userInfo.put("debug", debug.toString())

        //users environment name
        val swcSEK = Core.getInstance().sharedPreferences.getString("swc_environmentName", null)
        // Each stored value below is added under the same key it has in shared preferences, and is
        // skipped when absent.
        if(swcSEK != null) {
            Logger.d(TAG,"userID - SEK ${swcSEK.firstOrNull()}")
            userInfo.put("swc_environmentName", swcSEK)
        }

        //users account id name
        val accountId = Core.getInstance().sharedPreferences.getString("swc_accountId", null)
        if(accountId != null) {
            Logger.d(TAG,"userID - SWC_ACCOUNTID_KEY")
            userInfo.put("swc_accountId", accountId)
        }

        //users region name
        val region = Core.getInstance().sharedPreferences.getString("swc_region", null)
        if(region != null) {
            Logger.d(TAG,"userID - SWC_REGION_KEY")
            userInfo.put("swc_region", region)
        }

        Logger.d(TAG,"env: " + Environment.getEnvironment().name)


        // Uses the context held by Core, so this method needs no context from the caller.
        val builder = PilgrimSdk.Builder(Core.getInstance().context)
            .userInfo(userInfo)

        PilgrimSdk.get().setUserInfo(userInfo, true)

        PilgrimSdk.with(builder)
    }

    fun clearAllData(context : Context?){
        try {
            PilgrimSdk.clearAllData(context!!)
            Logger.d(TAG,"Clear all data")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("PilgrimStopCrash", e.toString())
        }
    }


}
