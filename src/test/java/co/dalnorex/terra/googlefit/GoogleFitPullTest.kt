/*
 * Robolectric tests of the Google Fit scheduler workers against a test backend. The daily test
 * saves a signed-in default account and the prefs ids, adds one step-count data set holding two
 * points to FitnessStore's static history list, and points the host property at the backend. It
 * then runs DailySchedulerWorker and checks the single daily push for the summed steps and the
 * data source's app name. The other two tests point the host at a port nothing listens on and
 * expect both workers to return retry. Objects without public constructors are built by make,
 * which calls the one declared constructor whose parameter count matches the arguments.
 */
package co.dalnorex.terra.googlefit

import androidx.work.ListenableWorker
import backend.Backend
import co.dalnorex.terra.googlefit.schedulers.ActivitySchedulerWorker
import co.dalnorex.terra.googlefit.schedulers.DailySchedulerWorker
import com.evvolor.await
import com.evvolor.runWorker
import com.evvolor.useBackend
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Value
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class GoogleFitPullTest {
    /** The stand-in's holders are package-private, as the Play services host fills them. */
    private fun <T> make(type: Class<T>, vararg args: Any?): T =
        type.cast(type.declaredConstructors.single { it.parameterCount == args.size }.apply { isAccessible = true }.newInstance(*args))

    @Test
    fun theDailyWorkerPushesTheStepsGoogleFitHoldsToTheHook() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("co.dalnorex.terra.googlefit_host", useBackend().trimEnd('/'))
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(), GoogleSignInOptions.DEFAULT_SIGN_IN)
        val source = make(DataSource::class.java, DataType.TYPE_STEP_COUNT_DELTA, DataSource.TYPE_RAW, make(Device::class.java, "Acme", "Band"), "com.acme.fit")
        val now = System.currentTimeMillis()
        // half a minute each from two minutes ago, and just after midnight from midnight on: today's steps at any hour
        val from = maxOf(now - 120_000, LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())
        // At 00:00:40, from is midnight and step is 10 s; the two points cover the first half of
        // the span, ending before now.
        val step = (now - from) / 4
        // 1200 and 800 steps, summed to the 2000 the assertion expects.
        val steps = listOf(1200f, 800f).mapIndexed { i, n -> make(DataPoint::class.java, source, from + i * step, from + (i + 1) * step, mapOf(Field.FIELD_STEPS to make(Value::class.java, n))) }
        // The history field is not accessible, so it is reached by reflection to add the data set.
        @Suppress("UNCHECKED_CAST")
        (Class.forName("com.google.android.gms.fitness.FitnessStore").getDeclaredField("history").apply { isAccessible = true }.get(null) as MutableList<DataSet>).add(DataSet(source, steps))
        // what Terra keeps once the user connected Google Fit
        app.getSharedPreferences("co.dalnorex.terra.prefs", 0).edit().putString("co.dalnorex.dev.id", "dev-1").putString("co.dalnorex.co.gfit.userid", "gfit-user").commit()

        runWorker(DailySchedulerWorker::class.java)
        await("the daily push") { Backend.received("/v2/hooks/googlefit/daily/push").isNotEmpty() }
        // single() also checks that exactly one daily push arrived.
        val day = Backend.received("/v2/hooks/googlefit/daily/push").single().getJSONArray("items").getJSONObject(0)
        assertEquals(2000, day.getInt("steps"))
        assertEquals("com.acme.fit", day.getJSONArray("dataSources").getJSONObject(0).getString("appName"))
    }

    /** A signed-in Google Fit user whom Terra connected, while the hub can't be reached, so each post throws. */
    private fun offlineHub() {
        val app = RuntimeEnvironment.getApplication()
        // ServerSocket(0) takes a free port and use closes it at once, so nothing listens there
        // and each post fails to connect.
        System.setProperty("co.dalnorex.terra.googlefit_host", "http://localhost:" + ServerSocket(0).use { it.localPort })
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(), GoogleSignInOptions.DEFAULT_SIGN_IN)
        app.getSharedPreferences("co.dalnorex.terra.prefs", 0).edit().putString("co.dalnorex.dev.id", "dev-1").putString("co.dalnorex.co.gfit.userid", "gfit-user").commit()
    }

    @Test
    fun anActivityPushThatFailsIsRetried() {
        offlineHub()
        // Retry rather than failure, so the work is scheduled again.
        assertEquals(ListenableWorker.Result.retry(), runWorker(ActivitySchedulerWorker::class.java))
    }

    @Test
    fun aDailyPushThatFailsIsRetried() {
        offlineHub()
        assertEquals(ListenableWorker.Result.retry(), runWorker(DailySchedulerWorker::class.java))
    }
}
