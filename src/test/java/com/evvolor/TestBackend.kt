package com.evvolor

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.Backend
import backend.addUser
import com.evvolor.auth.login.LoginViewModel
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.resource.Status
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executors

/** Starts the stand-in backend (stubs/backend) with nothing held and points the app's base_url at it. */
fun useBackend(): String {
    Backend.reset()
    val url = Backend.start()
    Core.instance.sharedPreferences.edit().putString("base_url", url).commit()
    ApiManager.clearApis()
    return url
}

/** Runs the main looper until the condition holds: answers arrive on OkHttp's threads, LiveData posts to main. */
fun await(what: String = "condition", seconds: Long = 30, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out waiting for $what", condition())
}

/** Adds the user to the backend and logs in through LoginViewModel, as the login screen does; then LoggedIn is set as the app does on entering home. */
fun logIn(user: String = "ann@example.com", password: String = "secret1", profile: JSONObject = JSONObject()): UserEvvolor {
    addUser(user, password, profile)
    val viewModel = LoginViewModel()
    viewModel.loginState.observeForever { }
    viewModel.login(user, password)
    await("the login") { viewModel.loginState.value?.status == Status.SUCCESS }
    Core.instance.sharedPreferences.edit().putBoolean("LoggedIn", true).commit()
    return UserEvvolor.getInstance()
}

/** The user granted every permission the app asks for, turned location on and let the app skip battery optimisation. */
fun grantPermissions() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
}

/** Runs a worker as WorkManager would, on a background thread, while the main looper answers its requests. */
fun <W : ListenableWorker> runWorker(worker: Class<W>, input: Data = Data.EMPTY): ListenableWorker.Result {
    val executor = Executors.newSingleThreadExecutor()
    val done = SettableFuture.create<Void>().apply { set(null) }
    val parameters = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
        executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
        { _, _, _ -> done }, { _, _, _ -> done })
    val instance = worker.getConstructor(Context::class.java, WorkerParameters::class.java)
        .newInstance(RuntimeEnvironment.getApplication(), parameters)
    val result = instance.startWork()
    await("${worker.simpleName} to finish") { result.isDone }
    return result.get()
}

/** Runs a blocking call (a Room query) off the main thread, as the app does, and returns its result. */
fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().let { e -> try { e.submit(block).get() } finally { e.shutdown() } }
