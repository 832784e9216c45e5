/*
 * Turns each activity-recognition broadcast into a debug JSON record that is only logged, stored
 * state in default shared preferences, and a start of DailyActivityService carrying a WALK, RUN or
 * GENERAL code. onReceive first picks the most probable activity, replacing a raw ON_FOOT with a
 * listed WALKING or RUNNING entry. Then, only for results newer than the stored time, it updates
 * DetectedActivityManager and DrivingModeHandler, saves preferences and decides whether to start
 * the service. Last, it tracks changes into and out of STILL to build per-night stationary spans
 * in the user_sleep_times JSON string.
 */
package com.evvolor.activityrecognition.activityDetection;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.evvolor.activityrecognition.dailyActivity.DailyActivityService;
import com.evvolor.activityrecognition.utils.ActivityUtils;
import com.evvolor.activityrecognition.utils.Constants;
import com.evvolor.core.Core;
import com.evvolor.core.SDKsLink;
import com.evvolor.core.utils.SimpleDateFormatThreadSafe;
import com.evvolor.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evvolor.com.activityrecognition.DrivingModeHandler;

public class DetectedActivitiesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Broadcasts without a recognition result end here, with no preference or service changes.
        if (!ActivityRecognitionResult.hasResult(intent)) {
            return;
        }

        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();
        Logger.i("DetectedActivitiesIS", "-----------------------");
        // debugJson only feeds the log line near the end. A JSONException while filling it is
        // printed, and processing continues.
        JSONObject debugJson = new JSONObject();
        try {
            JSONArray dataPointArray = new JSONArray();
            debugJson.put("type", "activity_recognition");
            debugJson.put("timestamp", System.currentTimeMillis());

            for (DetectedActivity activity : detectedActivities) {
                JSONObject dataPoint = new JSONObject();
                dataPoint.put("activity_type", Constants.getActivityString(activity.getType()));
                // Confidence is stored as text with a percent sign, so 75 becomes "75%".
                dataPoint.put("confidence", activity.getConfidence() + "%");

                dataPointArray.put(dataPoint);
            }
            debugJson.put("values", dataPointArray);

            long time = result.getTime();
            // Local time adds the device's current zone offset to the UTC millis. At GMT+2 the
            // offset is 7,200,000 ms, so a time of 1,000,000 becomes 8,200,000.
            long dateTimeLocal = time + getCurrentTimeZoneOffsetValue();
            debugJson.put("user_system_time_zone", getCurrentTimeZoneOffset());
            debugJson.put("detected_at_time_utc", time);
            debugJson.put("detected_at_time_local", dateTimeLocal);//this is for debugging
            debugJson.put("detected_at_date_local", new Date(time).toString());//this is for debugging
            // The UTC formatter sits beside the default-zone Date.toString() above, so the log
            // shows both renderings.
            SimpleDateFormat formatDateTime = new SimpleDateFormatThreadSafe("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            formatDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            debugJson.put("detected_at_date_utc", formatDateTime.format(new Date(time)));//this is for debugging
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the top guess is the generic ON_FOOT, the first WALKING or RUNNING entry in the
        // probable list replaces it, so the service can get WALK or RUN. If neither is listed,
        // ON_FOOT stays and later maps to GENERAL.
        DetectedActivity rawMostProbableActivity = result.getMostProbableActivity();

        DetectedActivity mostProbableActivity;
        DetectedActivity walkingOrRunning;

        if ((rawMostProbableActivity.getType() == DetectedActivity.ON_FOOT)
                && (walkingOrRunning = walkingOrRunning(result.getProbableActivities())) != null) {
            mostProbableActivity = walkingOrRunning;
        } else {
            mostProbableActivity = rawMostProbableActivity;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // These reads must happen before the edit below rewrites the same keys. MostProbable is
        // the previous state that identifyWakeUpAndSleepTime compares against.
        long previousMostProbableGetTime = settings.getLong("PreviousMostProbableGetTime", 0L);
        //need the previous most probalble activity to identify when user go to bed/wake up
        int previousMostProbableActivity = settings.getInt("MostProbable", DetectedActivity.STILL);
        try {
            debugJson.put("most_probable_activity", mostProbableActivity.toString());
            debugJson.put("previous_most_probable_time", previousMostProbableGetTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only results newer than the last stored detection time update state and reach the
        // service. An older or equal time skips straight to the sleep tracking below.
        if (previousMostProbableGetTime < result.getTime()) {
            ActivityType currentActivityValue;
            int type = mostProbableActivity.getType();

            // ON_BICYCLE and WALKING both map to WALK, and RUNNING maps to RUN. Every other type,
            // including STILL, IN_VEHICLE and an unresolved ON_FOOT, maps to GENERAL.
            if (type != DetectedActivity.ON_BICYCLE && type != DetectedActivity.WALKING) {
                if (type != DetectedActivity.RUNNING) {
                    currentActivityValue = ActivityType.GENERAL;
                } else {
                    currentActivityValue = ActivityType.RUN;
                }
            } else {
                currentActivityValue = ActivityType.WALK;
            }
            // Read before the edit below, so it still holds the previous result's category. It
            // defaults to GENERAL when nothing is stored.
            int previousActivityValue = settings.getInt("PreviousActivity", ActivityType.GENERAL.getValue());
            // The app's own DetectedActivity records type, confidence and the receive time, not
            // the result's detection time.
            com.evvolor.activityrecognition.activityDetection.DetectedActivity detectedActivity = new com.evvolor.activityrecognition.activityDetection.DetectedActivity(mostProbableActivity.getType(), mostProbableActivity.getConfidence(), System.currentTimeMillis());
            DetectedActivityManager.updateLatestDetectedActivity(detectedActivity);

            DrivingModeHandler.updateDrivingMode(mostProbableActivity, result.getTime(), Core.getInstance().context);

            // apply() writes to disk asynchronously, but later reads of these preferences see the
            // new values at once.
            settings.edit()
                    .putLong("PreviousMostProbableGetTime", result.getTime())
                    .putInt("PreviousActivity", currentActivityValue.getValue())
                    .putInt("MostProbable", mostProbableActivity.getType())
                    .apply();

            // The service is skipped only when GENERAL follows GENERAL. A change from WALK to
            // GENERAL is still sent once, while repeated GENERAL results are not.
            boolean shouldStartService = true;
            if (previousActivityValue == ActivityType.GENERAL.getValue()
                    && currentActivityValue.getValue() == ActivityType.GENERAL.getValue()) {
                shouldStartService = false;
            }
            try {
                debugJson.put("previous_activity", ActivityType.Companion.parse(previousActivityValue).name());
                debugJson.put("send_to_service", shouldStartService);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (shouldStartService) {
                int version = Build.VERSION.SDK_INT;
                // On Android 14 and later, a denied ACTIVITY_RECOGNITION permission returns from
                // onReceive here. That also skips the JSON log and the sleep tracking below.
                if (version >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    int permissionStatus = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACTIVITY_RECOGNITION);
                    if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                        Logger.d("DetectedActivitiesIS", "UPSIDE DOWN CAKE AND NO PERMISSION");
                        return;
                    }
                }
                Logger.d("DetectedActivitiesIS", "send detected activity to service, BUILD.VERSION: " + version);
                Intent sendToService = new Intent(ctx, DailyActivityService.class);
                sendToService.putExtra("activityType", currentActivityValue.getValue());
                // Android 8 and later go through the foreground start. Any exception it throws is
                // passed to SDKsLink under FOREGROUND_SERVICE_EXCEPTION instead of leaving
                // onReceive.
                if (version >= Build.VERSION_CODES.O) {
                    try {
                        startForegroundServiceWithPermissionsCheck(ctx, sendToService);
                    }  catch (Exception e) {
                        SDKsLink.getInstance().handle("FOREGROUND_SERVICE_EXCEPTION", e);
                    }
                } else {
                    Logger.d("DetectedActivitiesIS", "calling startService() for DailyActivityService");
                    ctx.startService(sendToService);
                }
            }
        }
        Logger.d("DetectedActivitiesIS", "#JSON: " + debugJson);
        try {
            // Runs for every result that got this far, even one that is not newer than the stored
            // time. Parse and JSON errors are logged and dropped.
            identifyWakeUpAndSleepTime(mostProbableActivity, settings, previousMostProbableActivity);
        } catch (JSONException | ParseException e) {
            Logger.e("DetectedActivitiesIS", "identifyWakeUpAndSleepTime failed", e);
        }
    }

    /**
     * On Android 14 and later, ActivityUtils.checkForegroundHealthServicePermissions must pass, or
     * the intent is dropped with only a log line. Android 8 to 13 start the service directly.
     * Below 8 nothing happens.
     */
    private void startForegroundServiceWithPermissionsCheck(Context ctx, Intent sendToService) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean hasForegroundHealthServicePermissions = ActivityUtils.checkForegroundHealthServicePermissions(ctx);
            if (hasForegroundHealthServicePermissions) {
                Logger.d("DetectedActivitiesIS", "startForegroundServiceWithPermissionsCheck -> has permissions");
                Logger.d("DetectedActivitiesIS", "calling startForegroundService() for DailyActivityService");
                ctx.startForegroundService(sendToService);
            } else {
                Logger.d("DetectedActivitiesIS", "startForegroundServiceWithPermissionsCheck -> no permissions, don't start service");
            }
        } else if (version >= Build.VERSION_CODES.O) {
            Logger.e("DetectedActivitiesIS", "SDK is under 34, call startForegroundService()");
            ctx.startForegroundService(sendToService);
        }
    }

    /**
     * Keeps, for each night key, a candidate start written on entering STILL. On leaving STILL it
     * closes that candidate into the longest stationary span, plus a sleep_sessions list of other
     * spans of at least one hour. It acts only on a change into or out of STILL between 20:00 and
     * 10:59 device time. It rewrites user_sleep_times as one JSON string keyed by yyyy-MM-dd.
     */
    private void identifyWakeUpAndSleepTime(DetectedActivity mostProbableActivity, SharedPreferences settings, int previousMostProbableActivity) throws JSONException, ParseException {
        Calendar cal = Calendar.getInstance();
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

        // Both flags compare against the stored previous type, so a run of STILL results, or a run
        // of moving ones, does nothing here.
        boolean isNotStillToStill = (mostProbableActivity.getType() == DetectedActivity.STILL) && (previousMostProbableActivity != DetectedActivity.STILL);
        boolean isNotStillToNotStill = (mostProbableActivity.getType() != DetectedActivity.STILL) && (previousMostProbableActivity == DetectedActivity.STILL);

        //first check if the user is in stationary mode or left to this mode
        if (isNotStillToStill || isNotStillToNotStill) {
            //check if the time span for bed time is between 8pm to 10am
            if ((hourOfDay >= 20) || (hourOfDay <= 10)) {
                // Neither formatter sets a zone, so stored times use the device's default zone.
                // The hour check above also lets 10:00 to 10:59 through, since hourOfDay 10
                // passes.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                boolean updateExistObject = false;
                // At hour 2 on day D the key becomes day D-1, while at hour 22 it stays D. So an
                // evening start and the next morning's wake share one entry.
                if (hourOfDay <= 10) {//it's after midnight, so also suggest yesterday night as it can be the same night
                    cal.add(Calendar.DATE, -1);
                }
                String date = dateFormat.format(cal.getTime());

                JSONObject obj;
                String newSleepTimes = "";
                // An empty string means no nights are stored yet. A malformed stored value makes
                // new JSONObject throw, which ends this call without saving.
                String sleeping_times = settings.getString("user_sleep_times", "");

                Logger.d("WakeUpAndSleepTime", "identifyWakeUpAndSleepTime for: " + mostProbableActivity);
                // Leaving STILL: close this night's open candidate span, if there is one.
                if (mostProbableActivity.getType() != DetectedActivity.STILL) {
                    //if it is not stationary then the user start moving- get the previous stationary start and the current stationary end and set the stationary times
                    if (sleeping_times.isEmpty()) {
                        obj = new JSONObject();
                    } else {
                        obj = new JSONObject(sleeping_times);
                        if (obj.has(date)) {
                            JSONObject dayObject = obj.getJSONObject(date);
                            if (dayObject.has("candidate_stationary_start")) {
                                String candidateStationaryStart = dayObject.getString("candidate_stationary_start");
                                // The candidate was written with the same pattern, so parsing
                                // restores the local start moment. eventDiff is then the span from
                                // that moment until now.
                                Date candidateStationaryStartDate = dateTimeFormat.parse(candidateStationaryStart);
                                Date currentStationaryEndDate = new Date();
                                String previousStationaryStart = null;
                                String previousStationaryEnd = null;
                                long eventDiff = currentStationaryEndDate.getTime() - candidateStationaryStartDate.getTime();
                                long previousStationaryDiff = 0;
                                if (dayObject.has("stationary_start")) {
                                    previousStationaryStart = dayObject.getString("stationary_start");
                                    // stationary_start and stationary_end are always written
                                    // together in a day object, so stationary_end is read without
                                    // a has() check. previousStationaryDiff stays 0 when no
                                    // longest span exists.
                                    previousStationaryEnd = dayObject.getString("stationary_end");

                                    Date previousStationaryStartDate = dateTimeFormat.parse(previousStationaryStart);
                                    Date previousStationaryEndDate = dateTimeFormat.parse(previousStationaryEnd);

                                    previousStationaryDiff = previousStationaryEndDate.getTime() - previousStationaryStartDate.getTime();
                                }

                                Logger.d("WakeUpAndSleepTime", "maxDuration: " + previousStationaryDiff + ", currentDuration: " + eventDiff);

                                // Example: a stored longest span of 23:00–01:00 (2 h) and a
                                // candidate of 03:00 closed at 07:00 give eventDiff 4 h, so
                                // 03:00–07:00 becomes the longest span.
                                if (eventDiff > previousStationaryDiff) {
                                    dayObject.put("stationary_start", dateTimeFormat.format(candidateStationaryStartDate));
                                    dayObject.put("stationary_end", dateTimeFormat.format(currentStationaryEndDate));
                                    dayObject.put("user_system_time_zone", getCurrentTimeZoneOffset());
                                }
                                // Once closed, the candidate is gone, so only a new STILL entry
                                // can open another span for this night.
                                dayObject.remove("candidate_stationary_start");

                                if (!dayObject.has("sleep_sessions")) {
                                    dayObject.put("sleep_sessions", new JSONArray());
                                }

                                // Spans shorter than one hour can change the longest span but
                                // never enter sleep_sessions.
                                long oneHourInMillis = TimeUnit.HOURS.toMillis(1);
                                if (oneHourInMillis <= eventDiff) {
                                    Logger.d("WakeUpAndSleepTime", "current session longer then 1 hour");

                                    JSONArray sleepSessions = dayObject.getJSONArray("sleep_sessions");
                                    JSONObject newObj = new JSONObject();

                                    // When the current span displaced the longest one, the
                                    // displaced span is archived if it lasted at least an hour.
                                    // Otherwise the current span itself is archived. In the
                                    // example above, the 2 h span 23:00–01:00 is archived.
                                    if (eventDiff > previousStationaryDiff) {
                                        if (oneHourInMillis <= previousStationaryDiff) {
                                            Logger.d("WakeUpAndSleepTime", "insert the previous longest session to the array");
                                            newObj.put("stationary_start", previousStationaryStart);
                                            newObj.put("stationary_end", previousStationaryEnd);
                                            newObj.put("user_system_time_zone", getCurrentTimeZoneOffset());

                                            sleepSessions.put(newObj);
                                        } else if (previousStationaryStart != null) {
                                            Logger.d("WakeUpAndSleepTime", "previous longest session too short, drop it.");
                                        }
                                    } else {
                                        Logger.d("WakeUpAndSleepTime", "insert the current session to the array");
                                        newObj.put("stationary_start", dateTimeFormat.format(candidateStationaryStartDate));
                                        newObj.put("stationary_end", dateTimeFormat.format(currentStationaryEndDate));
                                        newObj.put("user_system_time_zone", getCurrentTimeZoneOffset());

                                        sleepSessions.put(newObj);
                                    }
                                } else {
                                    Logger.d("WakeUpAndSleepTime", "current session shorter then 1 hour");
                                }

                                updateExistObject = true;
                            }
                        }

                    }
                    // Reached when there is no stored data, no entry for this night, or an entry
                    // without a candidate. put() replaces any existing entry for the date with a
                    // span that starts at 20:00 on the key day and ends now.
                    if (!updateExistObject) {
                        JSONObject dayObject = new JSONObject();
                        dayObject.put("stationary_start", date + " 20:00:00");
                        dayObject.put("stationary_end", dateTimeFormat.format(new Date()));
                        dayObject.put("user_system_time_zone", getCurrentTimeZoneOffset());
                        obj.put(date, dayObject);
                    }
                    newSleepTimes = obj.toString();
                } else if (mostProbableActivity.getType() == DetectedActivity.STILL) {
                    //if it is stationary then the user is going to sleep - save it and wait until it will not a stationary mode
                    if (sleeping_times.isEmpty()) {
                        obj = new JSONObject();
                    } else {
                        obj = new JSONObject(sleeping_times);
                        if (obj.has(date)) {
                            JSONObject dayObject = obj.getJSONObject(date);
                            // Entering STILL: record now as the candidate start, overwriting any
                            // earlier candidate for the same night.
                            dayObject.put("candidate_stationary_start", dateTimeFormat.format(new Date()));
                            updateExistObject = true;
                        }
                    }
                    if (!updateExistObject) {
                        JSONObject dayObject = new JSONObject();
                        dayObject.put("candidate_stationary_start", dateTimeFormat.format(new Date()));
                        obj.put(date, dayObject);
                    }
                    newSleepTimes = obj.toString();
                }
                // One of the two branches always sets newSleepTimes, because the outer check
                // guarantees a change into or out of STILL.
                settings.edit().putString("user_sleep_times", newSleepTimes).apply();
            }
        }
    }

    /**
     * Returns the default zone's offset from UTC in milliseconds at the current instant, so it
     * includes any daylight saving in effect now.
     */
    private int getCurrentTimeZoneOffsetValue() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);

        // Offset to Greenwich
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        return offsetInMillis;
    }

    private String getCurrentTimeZoneOffset() {
        int offsetInMillis = getCurrentTimeZoneOffsetValue();

        int timeOfDayInMillis = offsetInMillis / 60000;

        // Example: an offset of -12,600,000 ms is -210 minutes, giving hours 3 and minutes 30, and
        // with the sign prefix "GMT-3:30". Hours have no leading zero, so +2 h gives "GMT+2:00".
        String offset = String.format(Locale.US, "%d:%02d", Math.abs(timeOfDayInMillis / 60), Math.abs(timeOfDayInMillis % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
        return offset;
    }

    /**
     * Returns the first WALKING or RUNNING entry in list order, or null so the caller keeps
     * ON_FOOT.
     */
    private DetectedActivity walkingOrRunning(List<DetectedActivity> detectedActivity) {
        for (DetectedActivity activity : detectedActivity) {
            if (isActivity(activity)) {
                return activity;
            }
        }
        return null;
    }

    private boolean isActivity(DetectedActivity activity) {
        return (activity.getType() == DetectedActivity.WALKING || activity.getType() == DetectedActivity.RUNNING);
    }

}
