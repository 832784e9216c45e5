/*
 * Connects the device to a health-data hub and sets up on-device health sources for the
 * developer's users. Construction sends an init request; its response sets the sync intervals, the
 * permissions and the list of known users. Each known user is then restored with GoogleFit,
 * SamsungHealth or FreeStyle Libre flags, and the constructor's `completion` runs afterwards.
 * `initConnection` authenticates new users, but only after init has succeeded. Companion state
 * (`users`, `updateHandler`) is shared by every instance, and the SharedPreferences keys written
 * here carry the timers, custom permissions and subscribed types from one run to the next.
 */
package co.dalnorex.terra

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log
import co.dalnorex.terra.enums.Connections
import co.dalnorex.terra.enums.CustomPermissions
import co.dalnorex.terra.enums.DataTypes
import co.dalnorex.terra.enums.Permissions
import co.dalnorex.terra.googlefit.GoogleFit
import co.dalnorex.terra.googlefit.enums.GoogleFitPermissions
import co.dalnorex.terra.models.InitUserModel
import co.dalnorex.terra.models.InitialiseSDKModel
import co.dalnorex.terra.models.Update
import co.dalnorex.terra.models.Users
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.SamsungHealth
import co.dalnorex.terra.samsung.enums.SamsungHealthPermissions
import com.google.android.gms.fitness.data.DataType
import com.google.android.libraries.healthdata.HealthDataClient
import com.google.android.libraries.healthdata.HealthDataService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class Terra(private val devId: String, private val context: Context, private val referenceId: String?, val completion: (success: Boolean) -> Unit): CoroutineScope {

    companion object{
        /**
         * Users known to the hub, shared across all instances. The init response replaces the
         * list, and each successful Samsung or FreeStyle Libre authentication appends to it.
         */
        internal var users = arrayListOf<Users>()
        /**
         * Both `executeSubscriptionQueries` and `subscribe` need this to be non-null. Only code
         * inside this class can assign it.
         */
        var updateHandler: ((DataTypes, Update) -> Unit)? = null
            private set

        /** The Terra host: the co.dalnorex.terra.host setting (a system property), else api.dalnorex.co. */
        internal val host: String get() = System.getProperty("co.dalnorex.terra.host") ?: "https://api.dalnorex.co"
        private var polling = AtomicBoolean(false)

        /**
         * Being a getter, it builds a new map on each access. Permissions with no entry here are
         * dropped by `mapNotNull` in `initGoogleFit`.
         */
        @Suppress
        private val googleFitPermissionsMapping: Map<Permissions, GoogleFitPermissions>
            get() = mapOf(
                Permissions.ACTIVITY to GoogleFitPermissions.ACTIVITY,
                Permissions.BODY to GoogleFitPermissions.BODY,
                Permissions.SLEEP to GoogleFitPermissions.SLEEP,
                Permissions.DAILY to GoogleFitPermissions.DAILY
            )

        /**
         * Unlike the Google Fit mapping, this one also covers NUTRITION.
         */
        @Suppress
        private val samsungHealthPermissionsMapping: Map<Permissions, SamsungHealthPermissions>
            get() = mapOf(
                Permissions.ACTIVITY to SamsungHealthPermissions.ACTIVITY,
                Permissions.BODY to SamsungHealthPermissions.BODY,
                Permissions.SLEEP to SamsungHealthPermissions.SLEEP,
                Permissions.DAILY to SamsungHealthPermissions.DAILY,
                Permissions.NUTRITION to SamsungHealthPermissions.NUTRITION,
            )

        private val pollerScope = CoroutineScope(Job() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    }

    /**
     * Defaults in milliseconds: 1,200,000 is 20 minutes and 28,800,000 is 8 hours. A successful
     * init response overwrites them.
     */
    private var activityTimer: Long = 1200000
    private var dailyTimer: Long = 28800000
    private var bodyTimer: Long = 28800000
    private var sleepTimer: Long = 28800000
    private var nutritionTimer: Long = 28800000
    /**
     * Assigned only when the init response succeeds. `initConnection` checks `isInitialized` to
     * refuse to run before that.
     */
    private lateinit var permissions: Set<Permissions>
    private val preferences = context.getSharedPreferences("co.dalnorex.terra.prefs", Context.MODE_PRIVATE)
    private val job = Job()
    private val singleThreadExecutor = Executors.newSingleThreadExecutor()


    private var googleFit: GoogleFit? = null
    private var samsungHealth: SamsungHealth? = null

    /**
     * ANDROID_ID is sent as `resource_user_identifier` in every auth URL. It may be null, in which
     * case the string "null" is interpolated.
     */
    @SuppressLint("HardwareIds")
    private fun getUniqueId(): String?{
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }


    init {
        // Cleared on every construction. `initFreeStyleLibre` sets it to true again when a
        // FreeStyle Libre user is restored or authenticated.
        preferences.edit().putBoolean("co.dalnorex.terra.fslsdk", false).apply()
        val initRequest = HTTPRequestClient.Builder().setUrl("$host/v2/auth/initSDK?resource_user_identifier=${getUniqueId()}").withInput(
            InitialiseSDKModel::class.java).setHeaders(hashMapOf("dev-id" to devId)).build()


        // The response is accepted only when its status is "success". Any other outcome logs an
        // error and reports `completion(false)`.
        val initialiseSdkHandler: (result: Any?) -> Unit = { result ->

            // null when the request failed or the hub answered with an error status.
            val response = result as InitialiseSDKModel?

            if (response != null && response.status == "success") {

                // Intervals come in minutes, in the order activity, daily, body, sleep, nutrition.
                // For example, `intervals[0] = 20` gives 20*60*1000 = 1,200,000 ms. The
                // multiplication happens in Int before widening to Long.
                response.webhook_intervals!!.let { intervals ->
                    activityTimer = (intervals[0] * 60 * 1000).toLong()
                    dailyTimer = (intervals[1] * 60 * 1000).toLong()
                    bodyTimer = (intervals[2] * 60 * 1000).toLong()
                    sleepTimer = (intervals[3] * 60 * 1000).toLong()
                    nutritionTimer = (intervals[4] * 60 * 1000).toLong()

                    preferences.edit().putLong("co.dalnorex.body.timer", bodyTimer).apply()
                    preferences.edit().putLong("co.dalnorex.sleep.timer", sleepTimer).apply()
                    preferences.edit().putLong("co.dalnorex.activity.timer", activityTimer).apply()
                    preferences.edit().putLong("co.dalnorex.daily.timer", dailyTimer).apply()
                    preferences.edit().putLong("co.dalnorex.nutrition.timer", nutritionTimer).apply()
                    preferences.edit().putString("co.dalnorex.dev.id", devId).apply()
                }

                // If no value is stored for `co.dalnorex.scheduler.on`, restored users get the
                // scheduler on. `initConnection` writes that key on each call.
                response.full_scopes!!.let { scopes ->
                    permissions = Permissions.fromScopes(scopes)
                    val schedulerOn = preferences.getBoolean("co.dalnorex.scheduler.on", true)

                    response.users!!.let { users ->
                        Terra.users = users
                        // The latch needs one count-down per user. An unknown resource never
                        // counts down, so the wait below then runs its full two seconds.
                        val latch = CountDownLatch(users.count())
                        users.forEach { user ->
                            when(user.resource){

                                "GOOGLEFIT" -> {
                                    // Custom permission names saved by an earlier authentication
                                    // are turned back into enum values. `valueOf` throws on any
                                    // name that no longer exists. The Samsung branch reads the
                                    // same key.
                                    preferences.getStringSet("co.dalnorex.googlefit.custom.permissions", setOf())!!.map { CustomPermissions.valueOf(it) }.toSet().let { permissions ->
                                        initGoogleFit(user.user_id, null, context, this.permissions, permissions, schedulerOn, latch, {})
                                    }
                                }

                                "SAMSUNG" -> {
                                    preferences.getStringSet("co.dalnorex.googlefit.custom.permissions", setOf())!!.map { CustomPermissions.valueOf(it) }.toSet().let { permissions ->
                                        initSamsung(user.user_id, null, context, this.permissions, permissions, schedulerOn, latch, {})
                                    }
                                }

                                "FREESTYLELIBRESDK" -> {
                                    // Restored FreeStyle Libre users get no start intent, so a
                                    // stored scan intent stays as it is.
                                    initFreeStyleLibre(user.user_id, null, context, null, latch, {})
                                }

                                else -> {
                                    Log.e("TerraManager", "Unknown resource?")
                                }
                            }
                        }

                        try {
                            // Returns once every user has counted down or two seconds pass,
                            // whichever comes first. The boolean result is ignored, so a timeout
                            // still continues to the subscription queries and `completion(true)`.
                            latch.await(2, TimeUnit.SECONDS)
                            //The completion will be called even if the user fails to authenticate
                            executeSubscriptionQueries()
                            completion(true)
                        } catch (error: InterruptedException){
                            completion(false)
                        }

                    }

                }

            } else {
                Log.e("TerraManager", "Please make sure you dev-id is active!")
                completion(false)
            }

        }

        initRequest.getResponseFromRequest(initialiseSdkHandler)

    }

    /**
     * Coroutines started by `launch` in `initConnection` run on this instance's single-thread
     * executor, so the init routines run one at a time.
     */
    override val coroutineContext: CoroutineContext
        get() = job + singleThreadExecutor.asCoroutineDispatcher()


    /**
     * Has two modes. A known `userId` restores the user without a request. Otherwise `token` must
     * be non-null, and an authentication request is built and handed to GoogleFit along with the
     * latch and callback.
     */
    private fun initGoogleFit(userId: String?, token: String?, context: Context, permissions: Set<Permissions>, customPermissions: Set<CustomPermissions>, schedulerOn: Boolean, latch: CountDownLatch?, callback: (success: Boolean) -> Unit){

        var googleFitPermissions = mutableSetOf<DataType>()

        // Custom permissions, when given, fully replace the set derived from `permissions`. Either
        // way `reduce` needs at least one element, because it throws on an empty list.
        if(customPermissions.isEmpty()){
            googleFitPermissions = permissions.mapNotNull { googleFitPermissionsMapping[it] }.map { it.permissions.toSet() }.reduce { acc, strings -> acc union strings }.toMutableSet()
        } else {
            customPermissions.map { it.correspondingGoogleFitPermissions() }.reduce { acc, strings -> acc union strings  }.let {
                googleFitPermissions = it.toMutableSet()
            }
        }

        // The restore path neither builds a request nor re-saves the custom permissions.
        userId?.let { uid ->

            googleFit = GoogleFit(context, null, devId, schedulerOn, googleFitPermissions, referenceId, uid, callback, latch)
            return
        }

        // Appends a fixed suffix to the device id and, when `referenceId` is set, a `reference_id`
        // parameter.
        val request = HTTPRequestClient.Builder().setUrl("$host/v2/auth/authenticateSDKUser?resource=googlefit&resource_user_identifier=${getUniqueId()}${if(referenceId != null) "gsdk&reference_id=$referenceId" else "gsdk"}").setHeaders(hashMapOf("dev-id" to devId, "token" to token!!)).method("POST").withInput(InitUserModel::class.java).build()

        // Saved before authentication finishes, so the next init restores this user with these
        // permissions.
        preferences.edit().putStringSet("co.dalnorex.googlefit.custom.permissions", customPermissions.map { it.name }.toSet()).apply()

        googleFit = GoogleFit(context, request, devId, schedulerOn, googleFitPermissions, referenceId, null, callback, latch)

    }

    private fun initSamsung(userId: String?, token: String?, context: Context, permissions: Set<Permissions>, customPermissions: Set<CustomPermissions>, schedulerOn: Boolean, latch: CountDownLatch?, callback: (success: Boolean) -> Unit){

        // On devices without the health data API, the failure is reported and the latch is counted
        // down, so the init wait is not held up.
        if(!HealthDataService.isHealthDataApiSupported()){
            callback(false)
            latch?.countDown()
            return
        }

        val healthService: HealthDataClient = HealthDataService.getClient(context)
        val healthStoreManager: HealthStoreManager = HealthStoreManager(healthService)


        // Works like the Google Fit selection: custom permissions replace the mapped set, and
        // `reduce` needs a non-empty list.
        val samsungPermissions = if(customPermissions.isEmpty()){
            permissions.mapNotNull { samsungHealthPermissionsMapping[it] }.map { it.permissions_ }.reduce { acc, permissionSet -> acc union permissionSet }.toSet()
        } else customPermissions.map { it.correspondingSamsungPermissions() }.reduce { acc, strings -> acc union strings }

        userId?.let { uid ->


            samsungHealth = SamsungHealth(healthStoreManager, context, samsungPermissions, devId, schedulerOn, callback, null)
            return
        }

        // No suffix is added to the device id here. A `reference_id` parameter is added only when
        // `referenceId` is set.
        val request = HTTPRequestClient.Builder().setUrl("$host/v2/auth/authenticateSDKUser?resource=samsung&resource_user_identifier=${if(referenceId !=null) "${getUniqueId()}&reference_id=$referenceId" else getUniqueId()}").setHeaders(hashMapOf("dev-id" to devId, "token" to token!!)).method("POST").withInput(InitUserModel::class.java).build()
        val handler: (result: Any?) -> Unit = { result ->
            val response = result as InitUserModel?
            if(response != null && response.message == null){

                // Appended to the shared list so that later inits in this process see the new
                // user.
                users.add(Users(response.user_id!!, "SAMSUNG"))

                preferences.edit().putStringSet("co.dalnorex.googlefit.custom.permissions", customPermissions.map { it.name }.toSet()).apply()

                samsungHealth = SamsungHealth(healthStoreManager, context, samsungPermissions, devId, schedulerOn, callback, null)
            } else {
                callback(false)
                latch?.countDown()
            }
        }

        request.getResponseFromRequest(handler)



    }

    /**
     * No device client is created here. Restoring or authenticating only records flags, the
     * optional scan intent and the dev id in preferences.
     */
    private fun initFreeStyleLibre(userId: String?, token: String?, context: Context, startIntent: String?, latch: CountDownLatch?, callback: (success: Boolean) -> Unit){

        userId?.let {
            preferences.edit().putBoolean("co.dalnorex.terra.fslsdk", true).apply()
            startIntent?.let {
                preferences.edit().putString("co.dalnorex.terra.fslsdkscan", it).apply()
            }
            // A separate preferences file holds the dev id under a key of the same name.
            context.getSharedPreferences("co.dalnorex.co.devid", Context.MODE_PRIVATE).edit().putString("co.dalnorex.co.devid", devId).apply()

            return
        }

        // Like the Google Fit URL, it appends a fixed suffix to the device id, plus `reference_id`
        // when it is set.
        val requestModel = HTTPRequestClient.Builder().setUrl("$host/v2/auth/authenticateSDKUser?resource=freestylelibresdk&resource_user_identifier=${getUniqueId()}${if(referenceId != null) "sfsl&reference_id=$referenceId" else "sfsl"}").setHeaders(hashMapOf("dev-id" to devId, "token" to token!!)).method("POST").withInput(InitUserModel::class.java).build()

        val handler: (result: Any?) -> Unit = { result ->
            val response = result as InitUserModel?

            if(response != null && response.message == null){
                preferences.edit().putBoolean("co.dalnorex.terra.fslsdk", true).apply()

                startIntent?.let {
                    preferences.edit().putString("co.dalnorex.terra.fslsdkscan", it).apply()

                }
                context.getSharedPreferences("co.dalnorex.co.devid", Context.MODE_PRIVATE).edit().putString("co.dalnorex.co.devid", devId).apply()
                users.add(Users(response.user_id!!, "FREESTYLELIBRESDK"))
                // Unlike the Samsung path, success here calls the callback and counts down the
                // latch directly.
                callback(true)
                latch?.countDown()
            } else {
                callback(false)
                latch?.countDown()
            }
        }

        requestModel.getResponseFromRequest(handler)

    }

    /**
     * Runs only when an update handler exists and a GoogleFit instance was created during init. It
     * runs an anchor query for each saved subscribed type and then renews the subscription through
     * `subscribe`.
     */
    @Throws(NoUpdateHandlerDetected::class, NotAuthenticated::class)
    private fun executeSubscriptionQueries(){
        updateHandler?.let {
            if(googleFit != null){

                preferences.getStringSet("co.dalnorex.subscribed.types.google.fit", setOf())?.let { types ->
                    if(types.isEmpty()) return
                    types.forEach { type ->
                        googleFit!!.executeAnchorQueryFor(DataTypes.valueOf(type))
                    }
                    subscribe(types.map { DataTypes.valueOf(it) }.toSet())
                }

            }
        }
    }

    /**
     * The `schedulerOn` choice is saved before the init check, so it persists even when the call
     * throws. The chosen routine is launched on this instance's scope, and the function returns
     * right away.
     */
    fun initConnection(connection: Connections, token: String, context: Context, customPermissions: Set<CustomPermissions> = setOf(), schedulerOn: Boolean = true, startIntent: String? = null, completion: (success: Boolean) -> Unit = {}){
        preferences.edit().putBoolean("co.dalnorex.scheduler.on", schedulerOn).apply()
        // The `permissions` field is only set after the init response succeeds, so calling this
        // too early throws.
        if(!(this::permissions.isInitialized)) throw TerraClassNotInitiated("Please make sure the Terra class is initialised properly")

        when(connection){
            Connections.GOOGLE_FIT -> launch { initGoogleFit(null, token, context, permissions, customPermissions, schedulerOn, null, completion) }
            Connections.SAMSUNG -> launch { initSamsung(null, token, context, permissions, customPermissions, schedulerOn, null, completion) }
            // Only FreeStyle Libre uses `startIntent`. The other connections ignore it.
            Connections.FREESTYLE_LIBRE -> launch { initFreeStyleLibre(null, token, context, startIntent, null, completion) }
            else -> {}
        }

    }

    /**
     * Checks authentication first, then the handler. The given set replaces the saved subscribed
     * types rather than adding to them.
     */
    @Throws(NoUpdateHandlerDetected::class, NotAuthenticated::class)
    fun subscribe(forDataTypes: Set<DataTypes>){
        if(googleFit == null) throw NotAuthenticated("Please authenticate with Google Fit for this feature")
        if(updateHandler == null) throw NoUpdateHandlerDetected("Please set an update handler first")

        val editor = preferences.edit()
        editor.putStringSet("co.dalnorex.subscribed.types.google.fit", forDataTypes.map { it.name }.toSet()).apply()

        googleFit!!.subscribeFor(forDataTypes)
    }


}
