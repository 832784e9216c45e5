/*
 * Connects to a health data store through HealthStoreManager. It asks for any permissions not yet
 * granted, plus date of birth and gender, then builds one getter per data category from the
 * developer id and the device's Android ID. Construction replays stored week-long fetch windows
 * from shared preferences and, when asked, registers five network-bound periodic workers with
 * WorkManager. All of this runs in the constructor, after which the completion callback gets true
 * and the optional latch is released.
 */
package co.dalnorex.terra.samsung

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import co.dalnorex.terra.samsung.getters.Activity
import co.dalnorex.terra.samsung.getters.Athlete
import co.dalnorex.terra.samsung.getters.Body
import co.dalnorex.terra.samsung.getters.Daily
import co.dalnorex.terra.samsung.getters.Nutrition
import co.dalnorex.terra.samsung.getters.Sleep
import co.dalnorex.terra.samsung.schedulers.ActivitySchedulerWorker
import co.dalnorex.terra.samsung.schedulers.BodySchedulerWorker
import co.dalnorex.terra.samsung.schedulers.DailySchedulerWorker
import co.dalnorex.terra.samsung.schedulers.NutritionSchedulerWorker
import co.dalnorex.terra.samsung.schedulers.SleepSchedulerWorker
import com.google.android.libraries.healthdata.data.SampleDataTypes
import com.google.android.libraries.healthdata.permission.AccessType
import com.google.android.libraries.healthdata.permission.Permission
import java.time.Instant
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Parameters without val are used only during init and are not kept as fields; a non-null latch
 * lets another thread wait until construction has finished.
 */
class SamsungHealth (
  private val storeManager: HealthStoreManager,
  private val context: Context,
  private val permissions: Set<Permission>,
  devId: String,
  scheduleWork: Boolean,
  completion: (activated: Boolean) -> Unit,
  latch: CountDownLatch?
) : CoroutineScope {

  private val job: Job = Job()
  private val singleThreadExecutor = Executors.newSingleThreadExecutor()

  /**
   * Because this is a getter, each read pairs the same job with a new dispatcher over the one
   * executor, so coroutines in this scope run one at a time on a single thread, and cancelling job
   * cancels them all.
   */
  override val coroutineContext: CoroutineContext
    get() = job + singleThreadExecutor.asCoroutineDispatcher()

  private val preferences = context.getSharedPreferences("co.dalnorex.terra.prefs", Context.MODE_PRIVATE)
  /**
   * Kotlin runs property initializers and init blocks in declaration order, so this snapshot
   * exists before init compares it with permissions.
   */
  private val grantedPermissions = storeManager.checkPermissionsAcquired()

  private var athlete: Athlete
  private var dailyGetter: Daily
  private var bodyGetter: Body
  private var sleepGetter: Sleep
  private var nutritionGetter: Nutrition
  private var activityGetter: Activity


  init {
    // request the missing permissions, together with date of birth and gender
    if (!grantedPermissions.containsAll(permissions)){
      // Copying leaves the caller's set untouched; the request carries every permission passed in,
      // granted or not, plus the two READ permissions.
      val mutableSet = permissions.toMutableSet()
      val birthday = Permission.builder().setAccessType(AccessType.READ).setDataType(SampleDataTypes.DATE_OF_BIRTH).build()
      val gender = Permission.builder().setAccessType(AccessType.READ).setDataType(SampleDataTypes.GENDER).build()

      mutableSet.addAll(setOf(birthday, gender))
      storeManager.requestPermission(mutableSet)
    }

    // Each getter is built after the permission request is issued and gets the ANDROID_ID, read
    // again for each call; finishChunks needs all of them assigned first.
    athlete = Athlete(storeManager, devId, getUniqueId())
    dailyGetter = Daily(storeManager, devId, getUniqueId())
    bodyGetter = Body(storeManager, devId, getUniqueId())
    sleepGetter = Sleep(storeManager, devId, getUniqueId())
    nutritionGetter = Nutrition(storeManager, devId, getUniqueId())
    activityGetter = Activity(storeManager, devId, getUniqueId())

    finishChunks()

    if (scheduleWork){
      startScheduler()
    }
    // An exception from Instant.parse in finishChunks would end construction before this call and
    // before the latch is counted down.
    completion(true)

    latch?.countDown()
  }

  private fun startScheduler()
  {
    val workManager = WorkManager.getInstance(context)

    // only run the periodic work while a network connection is available
    val constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    // The interval is a per-category preference in milliseconds, defaulting to 8 * 60 * 60 * 1000
    // = 28,800,000 ms, which is eight hours.
    val activityWork = PeriodicWorkRequest.Builder(
      ActivitySchedulerWorker::class.java,
      preferences.getLong("co.dalnorex.activity.timer", 8 * 60 * 60 * 1000), TimeUnit.MILLISECONDS)
      .setConstraints(constraints)
      .build()

    val dailyWork = PeriodicWorkRequest.Builder(
      DailySchedulerWorker::class.java,
      preferences.getLong("co.dalnorex.daily.timer", 8 * 60 * 60 * 1000), TimeUnit.MILLISECONDS)
      .setConstraints(constraints)
      .build()

    val bodyWork = PeriodicWorkRequest.Builder(
      BodySchedulerWorker::class.java,
      preferences.getLong("co.dalnorex.body.timer", 8 * 60 * 60 * 1000), TimeUnit.MILLISECONDS)
      .setConstraints(constraints)
      .build()

    val nutritionWork = PeriodicWorkRequest.Builder(
      NutritionSchedulerWorker::class.java,
      preferences.getLong("co.dalnorex.nutrition.timer", 8 * 60 * 60 * 1000), TimeUnit.MILLISECONDS)
      .setConstraints(constraints)
      .build()

    val sleepWork = PeriodicWorkRequest.Builder(
      SleepSchedulerWorker::class.java,
      preferences.getLong("co.dalnorex.sleep.timer", 8 * 60 * 60 * 1000), TimeUnit.MILLISECONDS)
      .setConstraints(constraints)
      .build()

    // REPLACE cancels existing work under the same unique name, so each construction with
    // scheduleWork restarts all five schedules with the current timer values.
    workManager.enqueueUniquePeriodicWork(
      "co.dalnorex.samsung.health.body.scheduler",
      ExistingPeriodicWorkPolicy.REPLACE,
      bodyWork)

    workManager.enqueueUniquePeriodicWork(
      "co.dalnorex.samsung.health.daily.scheduler",
      ExistingPeriodicWorkPolicy.REPLACE,
      dailyWork)

    workManager.enqueueUniquePeriodicWork(
      "co.dalnorex.samsung.health.activity.scheduler",
      ExistingPeriodicWorkPolicy.REPLACE,
      activityWork)

    workManager.enqueueUniquePeriodicWork(
      "co.dalnorex.samsung.health.sleep.scheduler",
      ExistingPeriodicWorkPolicy.REPLACE,
      sleepWork)

    workManager.enqueueUniquePeriodicWork(
      "co.dalnorex.samsung.health.nutrition.scheduler",
      ExistingPeriodicWorkPolicy.REPLACE,
      nutritionWork)

  }

  @SuppressLint("HardwareIds")
  private fun getUniqueId(): String
  {
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
  }

  // fetches one week of data starting at each stored start time
  private fun finishChunks()
  {
    val sharedPrefs = context.getSharedPreferences("co.dalnorex.terra.prefs", Context.MODE_PRIVATE)
    // When the key is absent, the empty default is returned, so the loop for that category does
    // nothing.
    val daily = sharedPrefs.getStringSet("co.dalnorex.terra.samsung.daily", mutableSetOf())!!
    val body = sharedPrefs.getStringSet("co.dalnorex.terra.samsung.body", mutableSetOf())!!
    val nutrition = sharedPrefs.getStringSet("co.dalnorex.terra.samsung.nutrition", mutableSetOf())!!
    val activity = sharedPrefs.getStringSet("co.dalnorex.terra.samsung.activity", mutableSetOf())!!
    val sleep = sharedPrefs.getStringSet("co.dalnorex.terra.samsung.sleep", mutableSetOf())!!

    // Each stored string must be an instant that Instant.parse accepts; the window ends 7 * 86400
    // = 604,800 seconds later. Categories run in the order daily, nutrition, body, activity,
    // sleep.
    for (startDateString in daily){
      val startInstant = Instant.parse(startDateString)
      val startDate = Date.from(startInstant)
      val endDate = Date.from(startInstant.plusSeconds(7 * 86400L))
      dailyGetter.getDailyData(startDate, endDate)
    }

    for (startDateString in nutrition){
      val startInstant = Instant.parse(startDateString)
      val startDate = Date.from(startInstant)
      val endDate = Date.from(startInstant.plusSeconds(7 * 86400L))
      nutritionGetter.getNutritionData(startDate, endDate)
    }

    for (startDateString in body){
      val startInstant = Instant.parse(startDateString)
      val startDate = Date.from(startInstant)
      val endDate = Date.from(startInstant.plusSeconds(7 * 86400L))
      bodyGetter.getBodyData(startDate, endDate)
    }

    for (startDateString in activity){
      val startInstant = Instant.parse(startDateString)
      val startDate = Date.from(startInstant)
      val endDate = Date.from(startInstant.plusSeconds(7 * 86400L))
      activityGetter.getActivityData(startDate, endDate)
    }

    for (startDateString in sleep){
      val startInstant = Instant.parse(startDateString)
      val startDate = Date.from(startInstant)
      val endDate = Date.from(startInstant.plusSeconds(7 * 86400L))
      sleepGetter.getSleepData(startDate, endDate)
    }
  }

  companion object

}
