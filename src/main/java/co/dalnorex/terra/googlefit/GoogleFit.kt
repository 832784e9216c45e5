/*
 * Connects an Android app to Google Fit and passes fitness readings to the Terra update handler,
 * with a static helper that posts data to an HTTP hook. Building the object runs the whole setup:
 * it loads preferences, asks for runtime and Google Fit permissions, and then, on a coroutine,
 * works out the user id and may enqueue four periodic WorkManager jobs. Readings arrive two ways:
 * live sensor listeners registered by subscribeFor, and history reads by executeAnchorQueryFor
 * over the window since a stored timestamp. Both paths share per-type epoch-second timestamps in
 * SharedPreferences, which mark where the next update starts. The completion callback and the
 * optional latch signal when the connection step has ended.
 */
package co.dalnorex.terra.googlefit

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import co.dalnorex.terra.HTTPRequestClient
import co.dalnorex.terra.Terra
import co.dalnorex.terra.checkInternetConnection
import co.dalnorex.terra.enums.DataTypes
import co.dalnorex.terra.googlefit.schedulers.ActivitySchedulerWorker
import co.dalnorex.terra.googlefit.schedulers.BodySchedulerWorker
import co.dalnorex.terra.googlefit.schedulers.DailySchedulerWorker
import co.dalnorex.terra.googlefit.schedulers.SleepSchedulerWorker
import co.dalnorex.terra.models.InitUserModel
import co.dalnorex.terra.models.TerraData
import co.dalnorex.terra.models.Update
import co.dalnorex.terra.models.Users
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.request.DataSourcesRequest
import com.google.android.gms.fitness.request.OnDataPointListener
import com.google.android.gms.fitness.request.SensorRequest
import com.google.android.gms.fitness.request.SessionReadRequest
import java.time.Instant
import java.util.Arrays
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * completion receives the result of the connection step. countDownLatch, when given, is counted
 * down once that step ends, so a caller can block until the user id is settled. permissions lists
 * the Fit data types to request read access for.
 */
class GoogleFit(
    private val context: Context,
    private val request: HTTPRequestClient?,
    private val devId: String,
    private val schedulerOn: Boolean,
    private val permissions: Set<DataType>,
    private var referenceId: String?,
    internal var userId: String?,
    private val completion: (Boolean) -> Unit,
    private val countDownLatch: CountDownLatch?,
) : CoroutineScope {

    /**
     * Set to true by makeTerraConnection once it has a user id.
     */
    private var connected = false

    /**
     * Coroutines started with launch run on the pool below under one shared Job, so they are all
     * children of that job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + singleThreadExecutor.asCoroutineDispatcher()
    private var job: Job = Job()
    private var singleThreadExecutor: ExecutorService = Executors.newFixedThreadPool(3)
    private var googleSignInClient: GoogleSignInClient
    /**
     * Kept across calls: getFitnessOptions adds the permission types to this builder each time
     * before building.
     */
    private var fitnessOptionsBuilder: FitnessOptions.Builder

    /**
     * Holds the per-type last-update timestamps in epoch seconds, the scheduler intervals and the
     * stored user id.
     */
    internal val preferences: SharedPreferences
    /**
     * May be null. subscribeFor, executeAnchorQueryFor and addEventListener dereference it with
     * !!, so they need a signed-in account.
     */
    private var account: GoogleSignInAccount?

    companion object {
        // The URL is the host from the system property, or the default, followed by the type in
        // the path and userId in the query. For example, type "daily" and userId "u1" end in
        // "/v2/hooks/googlefit/daily/push?user_id=u1". Exceptions from executeRequest reach the
        // caller, and postDataAndReport catches them.
        fun postData(data: String, type: String, userId: String, devId: String) {
            HTTPRequestClient.Builder()
                .setUrl((System.getProperty("co.dalnorex.terra.googlefit_host") ?: "https://api.fitsync.example") + "/v2/hooks/googlefit/" + type + "/push?user_id=" + userId)
                .setHeaders(hashMapOf("dev-id" to devId))
                .method("POST")
                .withOutput(data)
                .build()
                .executeRequest()
        }

        // Reports true once the data is posted; a failed post is logged under tag and reported as false.
        fun postDataAndReport(data: String, type: String, userId: String, devId: String, tag: String, completion: (Boolean) -> Unit) {
            try {
                postData(data, type, userId, devId)
            } catch (e: Exception) {
                Log.e(tag, e.message.toString())
                completion(false)
                return
            }
            completion(true)
        }

        // Adds dType to the session request only when it is among the granted types; otherwise the
        // builder comes back unchanged, so the request skips types the user has not allowed.
        fun maybeRead(
            builder: SessionReadRequest.Builder,
            dType: DataType,
            grantedPermissions: Set<DataType>,
        ): SessionReadRequest.Builder {
            return if (grantedPermissions.contains(dType)) {
                builder.read(dType)
            } else {
                builder
            }
        }

        // Same rule as the overload above, for history reads.
        fun maybeRead(
            builder: DataReadRequest.Builder,
            dType: DataType,
            grantedPermissions: Set<DataType>,
        ): DataReadRequest.Builder {
            return if (grantedPermissions.contains(dType)) {
                builder.read(dType)
            } else {
                builder
            }
        }
        // Returns the points of the first data set whose type matches, or an empty list when none
        // does.
        fun searchDataType(dataSet: List<DataSet>, dType: DataType): List<DataPoint> {
            return dataSet.firstOrNull { it.dataType == dType }?.dataPoints ?: emptyList()
        }
    }
    /**
     * Each interval is read from preferences in milliseconds and defaults to 1000*60*60*8 =
     * 28,800,000 ms, which is 8 hours. Every job runs only while a network is connected.
     */
    internal fun startScheduler() {
        val workManager = WorkManager.getInstance(context)
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val activityRequest = PeriodicWorkRequest.Builder(ActivitySchedulerWorker::class.java, preferences.getLong("co.dalnorex.activity.timer", 1000L * 60L * 60L * 8L), TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build()

        val dailyRequest = PeriodicWorkRequest.Builder(DailySchedulerWorker::class.java, preferences.getLong("co.dalnorex.daily.timer", 1000L * 60L * 60L * 8L), TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build()

        val bodyRequest = PeriodicWorkRequest.Builder(BodySchedulerWorker::class.java, preferences.getLong("co.dalnorex.body.timer", 1000L * 60L * 60L * 8L), TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build()

        val sleepRequest = PeriodicWorkRequest.Builder(SleepSchedulerWorker::class.java, preferences.getLong("co.dalnorex.sleep.timer", 1000L * 60L * 60L * 8L), TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build()

        // REPLACE cancels any work already queued under the same name, so each call restarts all
        // four periods.
        workManager.enqueueUniquePeriodicWork("co.dalnorex.gfit.health.body.scheduler", ExistingPeriodicWorkPolicy.REPLACE, bodyRequest)
        workManager.enqueueUniquePeriodicWork("co.dalnorex.gfit.health.daily.scheduler", ExistingPeriodicWorkPolicy.REPLACE, dailyRequest)
        workManager.enqueueUniquePeriodicWork("co.dalnorex.gfit.health.activity.scheduler", ExistingPeriodicWorkPolicy.REPLACE, activityRequest)
        workManager.enqueueUniquePeriodicWork("co.dalnorex.gfit.health.sleep.scheduler", ExistingPeriodicWorkPolicy.REPLACE, sleepRequest)
    }

    /**
     * The order matters here: the builder and preferences must exist before getFitnessOptions and
     * the account lookup run, and logInAndRequestPermissions relies on account having been looked
     * up.
     */
    init {
        googleSignInClient = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN)
        fitnessOptionsBuilder = FitnessOptions.builder()
        preferences = context.getSharedPreferences("co.dalnorex.terra.prefs", Context.MODE_PRIVATE)
        account = GoogleSignIn.getAccountForExtension(context, getFitnessOptions())
        // Ask for the runtime permissions unless all of them are already granted
        if (!Arrays.equals(
                arrayOf(
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION),
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION),
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BODY_SENSORS),
                    ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                ),
                arrayOf(
                    PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED
                )
            )
        ) {
            // context is cast to Activity, so it must be one whenever a permission is missing. The
            // answer arrives later under request code 1, and this call does not wait for it.
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(
                    Manifest.permission.ACTIVITY_RECOGNITION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BODY_SENSORS,
                    Manifest.permission.INTERNET
                ),
                1
            )
        }

        // Sign-in runs first. The connection is launched on the pool, so the constructor returns
        // before completion fires.
        logInAndRequestPermissions()
        makeTerraConnection()
    }

    /**
     * Runs on its own thread because it blocks while polling. The poll checks every 2 seconds and
     * has no upper bound on how long it waits.
     */
    fun subscribeFor(dataTypes: Set<DataTypes>) {
        val correspondingDataTypes = dataTypes.map { it.dataType }
        Thread {
            // Wait until the user has granted the Fit scopes
            while (GoogleSignIn.getAccountForExtension(context, getFitnessOptions()).grantedScopes.isEmpty()) {
                Thread.sleep(2000L)
            }
            // Removes the shared listener first, so that calling subscribeFor again does not stack
            // registrations.
            Fitness.getSensorsClient(context, account!!).remove(listener)

            Fitness.getSensorsClient(context, account!!)
                .findDataSources(
                    DataSourcesRequest.Builder()
                        .setDataTypes(*correspondingDataTypes.toTypedArray())
                        .setDataSourceTypes(DataSource.TYPE_RAW, DataSource.TYPE_DERIVED)
                        .build()
                )
                .addOnSuccessListener { dataSources ->
                    // Keep only the first source for each data type
                    val unique = HashSet<DataType>()
                    val uniqueList =
                        ArrayList<DataSource>()
                    for (o in dataSources) {
                        if (unique.add(o.dataType)) uniqueList.add(o)
                    }
                    // Each requested type gets its update key stamped with the current time. The
                    // first live update for that type then starts at the moment of subscription.
                    // The !! requires every such Fit type to map back to a DataTypes value.
                    uniqueList.forEach { guaranteedSource ->
                        if (correspondingDataTypes.contains(guaranteedSource.dataType)) {
                            preferences.edit()
                                .putLong(DataTypes.fromGoogleFitDataType(guaranteedSource.dataType)!!.correspondingUpdateKey(), Instant.now().epochSecond)
                                .apply()
                            this.addEventListener(guaranteedSource.dataType)
                        }
                    }
                }
        }.start()
    }

    /**
     * Each point becomes an update with one sample. The window starts at the stored stamp, or at
     * now if there is none, and then the stamp moves to now. For example, with a stamp of 1000 and
     * a point arriving at 1010, the update starts at 1000 and the stamp becomes 1010.
     * Terra.updateHandler must be set before points arrive, or the !! throws.
     */
    private val listener = OnDataPointListener { dataPoint ->
        val dataTypes = DataTypes.fromGoogleFitDataType(dataPoint.dataType)!!
        val correspondingFields = dataTypes.correspondingFields(dataPoint)
        val samples = listOf(
            TerraData(
                correspondingFields,
                Instant.ofEpochSecond(dataPoint.getStartTime(TimeUnit.SECONDS))
            )
        )
        val update = Update(
            Instant.ofEpochSecond(
                preferences.getLong(
                    dataTypes.correspondingUpdateKey(),
                    Instant.now().epochSecond
                )
            ),
            samples
        )
        preferences.edit()
            .putLong(dataTypes.correspondingUpdateKey(), Instant.now().epochSecond)
            .apply()
        Terra.updateHandler!!.invoke(dataTypes, update)
    }
    /**
     * With no account id, it checks for the email, openid and profile scopes plus the Fit scopes.
     * The request under code 1233 opens a flow that does not return here. That is why the account
     * re-read just after it may still lack the grants that subscribeFor polls for.
     */
    private fun logInAndRequestPermissions() {
        if (account?.id == null) {
            if (!GoogleSignIn.hasPermissions(
                    account,
                    *mutableListOf<Scope>().apply {
                        add(Scope(Scopes.EMAIL))
                        add(Scope(Scopes.OPEN_ID))
                        add(Scope(Scopes.PROFILE))
                        addAll(getFitnessOptions().impliedScopes.toList())
                    }.toTypedArray()
                )
            ) {
                GoogleSignIn.requestPermissions(
                    context as Activity,
                    1233,
                    account,
                    getFitnessOptions()
                )
                account = GoogleSignIn.getAccountForExtension(context, getFitnessOptions())
            }
        } else {
            // An account with an id is refreshed silently, and asked for the Fit scopes it lacks.
            googleSignInClient.silentSignIn()
            if (!GoogleSignIn.hasPermissions(account, getFitnessOptions())) {
                GoogleSignIn.requestPermissions(context as Activity, 1233, account, getFitnessOptions())
            }
        }
    }

    /**
     * With an empty permissions set, the options contain only what the shared builder already
     * holds.
     */
    private fun getFitnessOptions(): FitnessOptions {
        permissions.forEach {
            fitnessOptionsBuilder = fitnessOptionsBuilder.addDataType(it, FitnessOptions.ACCESS_READ)
        }
        return fitnessOptionsBuilder.build()
    }

    @SuppressLint("HardwareIds")
    private fun makeTerraConnection() = launch {
        if (!checkInternetConnection()) {
            completion(false)
            countDownLatch?.countDown()
            return@launch
        }
        if (userId == null) {
            // Needs request to be non-null when no user id was given. A null response, or one that
            // carries a message, counts as failure.
            request!!.getResponseFromRequest {
                val response = it as InitUserModel?
                if (response != null && response.message == null) {
                    userId = response.user_id
                    referenceId = response.reference_id
                    Terra.users.add(
                        Users(
                            userId!!,
                            "GOOGLEFIT"
                        )
                    )
                    connected = true
                    if (schedulerOn) {
                        // The user id is saved before the jobs are enqueued.
                        preferences.edit().putString("co.dalnorex.co.gfit.userid", userId).apply()
                        startScheduler()
                    }
                    completion(true)
                } else {
                    completion(false)
                }
                // Counted down on success and on failure.
                countDownLatch?.countDown()
            }
        } else {
            // A user id passed in skips the network call and adds no Users entry.
            connected = true
            if (schedulerOn) {
                preferences.edit().putString("co.dalnorex.co.gfit.userid", userId).apply()
                startScheduler()
            }
            completion(true)
            countDownLatch?.countDown()
        }
    }

    /**
     * If no stamp is stored, the default is now, so the call returns without reading. A type needs
     * a stamp first, from subscribeFor or the listener. For example, with a stamp of 1000 and now
     * at 4600, it reads seconds 1000 to 4600 and each data set becomes an update starting at 1000.
     */
    fun executeAnchorQueryFor(dataType: DataTypes) {
        val lastCommit = preferences.getLong(dataType.correspondingUpdateKey(), Instant.now().epochSecond)
        if (lastCommit == Instant.now().epochSecond) return
        // Once the window is delivered the stamp moves to its end, so the next call starts there.
        val now = Instant.now().epochSecond
        Fitness.getHistoryClient(context, account!!).readData(
            DataReadRequest.Builder().read(dataType.dataType)
                .setTimeRange(lastCommit, now, TimeUnit.SECONDS)
                .enableServerQueries()
                .build()
        ).addOnSuccessListener {
            // The handler is called once per data set, even when that set has no points.
            it.dataSets.forEach { iterator ->
                val update = Update(
                    Instant.ofEpochSecond(lastCommit),
                    emptyList()
                )
                update.samples = iterator.dataPoints.map {
                    TerraData(
                        dataType.correspondingFields(
                            it
                        ),
                        Instant.ofEpochSecond(it.getStartTime(TimeUnit.SECONDS))
                    )
                }.toList()
                Terra.updateHandler!!.invoke(dataType, update)
            }
            // The stamp moves only on success. If the read fails, the next call reads again from
            // the old stamp.
            preferences.edit().putLong(dataType.correspondingUpdateKey(), now).apply()
        }
    }

    /**
     * Asks for a point every 10 seconds. The result is only logged. All types share one listener,
     * so removing it in subscribeFor drops every registration at once.
     */
    internal fun addEventListener(type: DataType) {
        val request: SensorRequest =
            SensorRequest.Builder()
                .setDataType(type)
                .setSamplingRate(10, TimeUnit.SECONDS)
                .build()

        Fitness.getSensorsClient(context, account!!)
            .add(request, listener)
            .addOnSuccessListener {
                Log.d("GoogleFitManager", "Listener for $type registered")
            }
            .addOnFailureListener {
                Log.e("GoogleFitManager", "Listener for $type not registered")
            }
    }
}
