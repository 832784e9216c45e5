/*
 * clearAllUserData runs the wipe in order on the calling worker thread: preferences, then the
 * cached user, then a dictionary reload posted to the main thread, then cancelling alarms, and
 * finally emptying the database tables.
 */
package com.evvolor.app.util.managers

import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.app.db.EvvolorDB
import com.evvolor.bgm.db.BgmDatabase
import com.evvolor.core.AppLanguage
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.notifications.NotificationsScheduler
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.wakeuptimes.db.WakeUpDB
import com.evvolor.weightlib.db.WaistDatabase
import com.evvolor.weightlib.db.WeightDatabase

/**
 * Removes what the app keeps of the signed-in user: the preferences (but the backend address), the
 * cached profile, the databases and the reminders' alarms; the dictionary is loaded again as a
 * logged-out user gets it.
 */
object ClearDataManager {
    /**
     * These preference keys are left in place; every other key in the shared preferences is
     * removed.
     */
    private val kept = listOf("base_url")

    @JvmStatic
    @WorkerThread
    fun clearAllUserData() {
        Logger.d("ClearDataManager", "clearAllUserData")
        val preferences = Core.getInstance().sharedPreferences
        val editor = preferences.edit()
        preferences.all.keys.filter { it !in kept }.forEach { editor.remove(it) }
        // commit writes synchronously, so the preferences are cleared before the later steps run.
        // Blocking like this is acceptable on the worker thread the method expects.
        editor.commit()
        UserEvvolor.resetInstance()
        // The reload is posted to the main looper and not waited for, so it can run after this
        // method has returned.
        Handler(Looper.getMainLooper()).post { Dictionary.setLanguage(AppLanguage.getLanguage(), true) }
        // Pending alarms are read here, before the notifications database is emptied below. Each
        // alarm type is cancelled once, however many pending alarms share it.
        NotificationsDatabase.getInstance().pendingAlarms().getPendingAlarms().map { it.alarmType }.distinct()
            .forEach { NotificationsScheduler.cancelAlarms(Core.getInstance().context, it) }
        // clearAllTables empties every table but keeps the databases themselves. Room does not
        // allow it on the main thread, which is why the method expects a worker thread.
        listOf(EvvolorDB.getInstance(), WeightDatabase.getInstance(), WaistDatabase.getInstance(), MealsDatabase.getInstance(),
            BgmDatabase.getInstance(), MedicationsDatabase.getInstance(), DailyActivityDatabase.getInstance(), WakeUpDB.getInstance(),
            NotificationsDatabase.getInstance()
        ).forEach { it.clearAllTables() }
    }
}
