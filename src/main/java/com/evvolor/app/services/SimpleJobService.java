/*
 * Runs short, synchronous background jobs for WorkManager, picking the work from the ".action"
 * input string. Each job runs only when the stored "LoggedIn" flag is true, and doWork returns
 * success in every branch, so no job is retried by WorkManager. The jobs cover refreshing open
 * features, sending calendar changes, and resetting daily activity data when the date changes.
 */
package com.evvolor.app.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evvolor.activityrecognition.dailyActivity.ActivitiesUtils;
import com.evvolor.activityrecognition.dailyActivity.DailyActivityDateChange;
import com.evvolor.activityrecognition.dailyActivity.DailyActivityUtils;
import com.evvolor.activityrecognition.entities.DayActivityEntity;
import com.evvolor.analytics.models.applicationLifecycle.ApplicationBackgroundActivatedModel;
import com.evvolor.analytics.models.applicationLifecycle.BackgroundProcessForegroundType;
import com.evvolor.analytics.segment.AppSegment;
import com.evvolor.app.api.request.CalendarRequest;
import com.evvolor.app.core.analytics.AnalyticsApplication;
import com.evvolor.app.util.managers.CalendarManager;
import com.evvolor.core.Core;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.AccessTokenExpiredManager;
import com.evvolor.core.api.CallNullPointerException;
import com.evvolor.core.api.request.RequestsSaver;
import com.evvolor.core.openFeatures.OpenFeaturesManager;
import com.evvolor.core.utils.Utils;
import com.evvolor.logger.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJobService extends Worker {
    /** The input key that names the job to run. */
    public static final String ACTION = ".action";

    public SimpleJobService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        final SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();
        // Read once at the start; every case checks this snapshot.
        final boolean logged_in = sharedPreferences.getBoolean("LoggedIn", false);

        String action = getInputData().getString(".action");
        sendReportApplicationLaunched(action);
        Logger.v("MySimpleJobService", "action: " + action);
        switch (action) {
            case "NewOpenFeaturesSilentPush":
            case "open_features": {
                // The argument is true only for the silent-push variant, so the manager can tell a
                // push from a plain refresh.
                if (logged_in)
                    OpenFeaturesManager.getInstance().request(action.equals("NewOpenFeaturesSilentPush"));
                break;
            }
            case "CALENDAR_SCHEDULED":
                // CALENDAR_SCHEDULED schedules the next run and then goes on to the same send path
                // as CALENDAR.
                if (logged_in)
                    CalendarManager.schedule(true);
                // falls through to also send the calendar now
            case "CALENDAR": {
                if (logged_in) {
                    final CalendarRequest calendarRequest = new CalendarRequest();
                    try {
                        // A change is detected by comparing the hash of the events' string form.
                        // For example, a stored 0 (the default when none is saved) against a new
                        // hash of 12345 counts as changed, and the events are sent.
                        int currentHash = ActivitiesUtils.INSTANCE.getCalendarEvents(Core.getInstance().context, 8).toString().hashCode();
                        int previousHash = sharedPreferences.getInt("previousCalendarHash", 0);
                        // The new hash is stored before sending, so a send that fails is not
                        // detected as a change on the next run; the catch below keeps the request
                        // instead.
                        sharedPreferences.edit().putInt("previousCalendarHash", currentHash).apply();
                        if (currentHash != previousHash) {
                            Logger.d("MySimpleJobService", "Calendar changes sending update");
                            // Runs the request synchronously on the worker thread, renewing the
                            // access token if it has expired.
                            new AccessTokenExpiredManager<JSONObject>().execute(calendarRequest, true).body();
                        } else
                            Logger.d("MySimpleJobService", "Current Hash " + currentHash + " NO Calendar changes not sending update");
                    } catch (IOException | JSONException | CallNullPointerException e) {
                        e.printStackTrace();
                        // The failed request is stored so it can be sent later.
                        RequestsSaver.add(calendarRequest);
                    }
                }
                break;
            }
            case "DATE_CHANGE": {
                if (logged_in) {
                    UserEvvolor userEvvolor = UserEvvolor.getInstance();
                    // With no saved date yet, the first date change only stores today's date and
                    // skips invalidating.
                    if (TextUtils.isEmpty(userEvvolor.getLastSavedFilteredSegments())) {
                        Logger.d("MySimpleJobService", "lastSavedFilteredSegments is empty");
                        userEvvolor.setLastSavedFilteredSegments(getCurrentDate());
                    } else {
                        DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
                        // The lock on the shared entity keeps the three invalidations together as
                        // one step for other users of the same object.
                        synchronized (dayActivityEntity) {
                            dayActivityEntity.invalidateDuration();
                            dayActivityEntity.invalidateContinuities();
                            dayActivityEntity.invalidateSteps();
                        }
                    }
                    // Saved after either branch so that the new date or the cleared totals
                    // persist.
                    UserEvvolor.saveToCache();
                    // Schedules the next date-change run.
                    DailyActivityDateChange.INSTANCE.schedule(getApplicationContext());
                }
                break;
            }
            default:
                break;
        }

        // Returned even when the calendar send failed; the saved request is the only way it gets
        // retried.
        return ListenableWorker.Result.success();
    }

    private static String getCurrentDate() {
        // SimpleDateFormat is not thread-safe, so a clone of the shared formatter is used on this
        // worker thread.
        SimpleDateFormat dateFormatterServer = (SimpleDateFormat) Utils.dateFormatterServer.clone();
        return dateFormatterServer.format(new Date());

    }

    private void sendReportApplicationLaunched(String action){
        //Sends an analytics event reporting that the app was activated by a background job
        BackgroundProcessForegroundType backgroundProcessForegroundType = new BackgroundProcessForegroundType(action);
        ApplicationBackgroundActivatedModel applicationBackgroundActivatedModel =  new ApplicationBackgroundActivatedModel(AnalyticsApplication.Companion.isFromBackground(),backgroundProcessForegroundType);
        AppSegment.Companion.getInstance().sendReport(applicationBackgroundActivatedModel,null,null);
    }
}
