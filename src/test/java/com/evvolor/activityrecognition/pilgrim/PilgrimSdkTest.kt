/*
 * Tests how the location SDK is wired into the app. runEnqueued runs a WorkManager job that the
 * app queued. The first test goes from SDK init through a location broadcast, a user-state upload
 * and a venue search that yields the current visit. The second test gives LocationFetcher a fused
 * provider that never answers and checks that a single-fix request still ends once its expiry has
 * passed. Order matters in the first test: the base URL, the consumer credentials and the backend
 * user state must all be in place before PILGRIM_INIT, and the location worker can only run after
 * the broadcast has enqueued it.
 */
package com.evvolor.activityrecognition.pilgrim

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.HandlerThread
import android.os.Looper
import backend.Backend
import backend.pilgrimConsumers
import backend.pilgrimPlaces
import backend.pilgrimUserStates
import androidx.work.ListenableWorker
import androidx.work.impl.WorkManagerImpl
import com.evvolor.activityrecognition.background
import com.evvolor.runWorker
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.SDKsLink
import com.evvolor.logIn
import com.evvolor.useBackend
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.ixtaren.internal.pilgrim.PilgrimComponents
import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire
import com.ixtaren.internal.util.LocationFetcher
import com.ixtaren.internal.util.Outcome
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.Visit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs the work of this worker class that the app enqueued, with its input, as WorkManager would. */
fun runEnqueued(workerClassName: String) {
    // Reads the work specs straight from WorkManager's own database.
    val specs = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).workDatabase.workSpecDao()
    // spec is a lambda, so every poll queries the database again. It returns the first unfinished
    // spec whose worker class matches, or null if there is none.
    val spec = { background { specs.getAllUnfinishedWork().mapNotNull { specs.getWorkSpec(it) }.firstOrNull { it.workerClassName == workerClassName } } }
    await("the enqueued work") { spec() != null }
    // The class is loaded by name and run with the input data stored in the spec. asSubclass
    // throws if the class is not a ListenableWorker.
    runWorker(Class.forName(workerClassName).asSubclass(ListenableWorker::class.java), spec()!!.input)
}

@RunWith(RobolectricTestRunner::class)
class PilgrimSdkTest {

    @Test
    fun theSdkStartsWithTheUserReportsItsUserStateAndTurnsAStopIntoAVisit() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val url = useBackend()
        // Points the SDK at the test backend before init reads its settings.
        app.getSharedPreferences("PilgrimSdkPrefs", 0).edit().putString("pilgrim_base_url", url).commit()
        // Registers the consumer id and secret with the backend. The same pair is then stored in
        // the app preferences under the adapter's keys.
        pilgrimConsumers["client-1"] = "secret-1"
        // the credentials the app keeps from its secure configuration
        Core.instance.sharedPreferences.edit().putString(PilgrimAdapter.clientIdKey, "client-1")
            .putString(PilgrimAdapter.clientSecretKey, "secret-1").commit()
        val user = logIn()
        // The backend will report this user as stopped with the permission set to always. The
        // entry is keyed by the logged-in user's id.
        pilgrimUserStates[user.userId] = JSONObject().put("movement", "stopped").put("locationPermission", "always")
        // The place's centre is 0.0001 degrees away from the fixes below on each axis, roughly 14
        // metres.
        pilgrimPlaces += JSONObject().put("lat", 40.7401).put("lng", -73.9899).put("radius", 80)
            .put("venue", JSONObject().put("id", "market-1").put("name", "Green market"))

        SDKsLink.getInstance().handle("PILGRIM_INIT")
        assertTrue(PilgrimSdk.isInitialized())
        PilgrimSdkManager.instance.start(app)

        // the user is at the same spot a minute apart, with GPS on
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Builds a fix at a fixed point with 10 m accuracy, timestamped ago milliseconds in the
        // past. The two fixes sent below are 60,000 ms apart.
        val at = { ago: Long -> Location("fused").apply { latitude = 40.74; longitude = -73.99; accuracy = 10f; time = System.currentTimeMillis() - ago } }
        // The result travels under the extra key that the fused location API uses for its results,
        // just as a real provider broadcast would deliver it.
        app.sendBroadcast(Intent(app, ReceiverPilgrimBootFire::class.java)
            .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(at(60_000), at(0)))))
        // Drains the main looper so the receiver runs and enqueues its worker.
        shadowOf(Looper.getMainLooper()).idle()
        runEnqueued("com.ixtaren.internal.workers.immediate.FusedLocationUpdateReceivedWorker")
        // PILGRIM_STATE returns null until a user state is held.
        await("the user state") { SDKsLink.getInstance().handle("PILGRIM_STATE") != null }
        val sent = Backend.received("/userstates").single()
        assertEquals(user.userId, JSONObject(sent.getString("userInfo")).getString("userId"))
        // ll is the latitude and longitude joined by a comma.
        assertEquals("40.74,-73.99", sent.getString("ll"))
        assertEquals("stopped", (SDKsLink.getInstance().handle("PILGRIM_STATE") as JSONObject).getString("movement"))

        // the user stopped there: the visit is at the place held for that spot
        await("the visit") { Visit.getCurrentVisit(app)?.pilgrimVisitId != null }
        assertEquals("Green market", Visit.getCurrentVisit(app)!!.venue?.name)
        // Exactly one place search is expected, sent with the same coordinates.
        assertEquals("40.74,-73.99", Backend.received("/search").single().getString("ll"))
    }

    /**
     * The 60,000 ms timeout turns a fetch that hangs into a test failure instead of a blocked run.
     */
    @Test(timeout = 60_000)
    fun aSingleFixRequestThatGetsNoAnswerEndsWhenItsDurationRunsOut() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // the fused provider takes the request and never answers it, as on a device that gets no fix in time
        val provider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
            if (method.name == "requestLocationUpdates") TaskCompletionSource<Void>().task else Tasks.forResult(null)
        } as FusedLocationProviderClient
        // the request LocationRefreshWorker makes, with its callbacks on a thread of its own; a second passes each round
        val thread = HandlerThread("fused location").apply { start() }
        // The request asks for one update and expires after 15,000 ms.
        val request = LocationRequest.create().setNumUpdates(1).setExpirationDuration(TimeUnit.SECONDS.toMillis(15))
        // fetchLocation returns its outcome directly, so it runs on its own executor while the
        // test thread advances the looper.
        val fetch = Executors.newSingleThreadExecutor().submit<Outcome<LocationResult>> {
            LocationFetcher.fetchLocation(app, provider, thread.looper, request, PilgrimComponents(app).logger())
        }
        // Each poll advances the handler thread's looper by one second, so the 15-second expiry is
        // reached after about 15 polls.
        await("the request to end") { shadowOf(thread.looper).idleFor(Duration.ofSeconds(1)); fetch.isDone }
        // An ended request comes back as an error with this message, not as a result.
        assertEquals("Location request cancelled", fetch.get().err!!.message)
        thread.quitSafely()
    }
}
