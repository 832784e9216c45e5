/*
 * Runs as a foreground service that feeds detected activity types into a DailyActivityController
 * and saves the day's activity while sessions run and when they end. onStartCommand hands the
 * "activityType" extra to the controller, or the stored "PreviousActivity" when the system
 * restarts the service with no intent. The controller's callback posts messages 3 (activity) and 2
 * (session stop) to ServiceHandler. Message 3 triggers a save at most once every 20 seconds and
 * rebroadcasts the message locally as "ACTION_ACTIVITY_DETECTED". Message 2 starts an
 * end-of-session save whose callback may stop the service. The shared flags mActivityDetected and
 * mRedelivery decide whether the service actually stops and whether a later start is forwarded as
 * a fresh start.
 */
package com.evvolor.activityrecognition.dailyActivity;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvolor.activityrecognition.ActivityManager;
import com.evvolor.activityrecognition.HealthConnectConsts;
import com.evvolor.activityrecognition.activityDetection.ActivityRecognitionService;
import com.evvolor.activityrecognition.activityDetection.ActivityType;
import com.evvolor.activityrecognition.dailyActivity.api.ActivityCallbackCallback;
import com.evvolor.activityrecognition.dailyActivity.api.ActivityRequest;
import com.evvolor.activityrecognition.entities.DayActivityEntity;
import com.evvolor.activityrecognition.healthConnect.HealthConnectHelpers;
import com.evvolor.analytics.models.applicationLifecycle.ApplicationBackgroundActivatedModel;
import com.evvolor.analytics.models.applicationLifecycle.BackgroundProcessForegroundType;
import com.evvolor.analytics.segment.AppSegment;
import com.evvolor.core.ApplicationLifecycleManager;
import com.evvolor.core.Core;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.callbacks.RenewTokenCallback;
import com.evvolor.core.api.callbacks.SaveCallback;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.logger.Logger;

import java.util.List;

public class DailyActivityService extends Service {
    private static final String TAG = "DailyActivityService";
    /**
     * Created only in onCreate when a user is logged in, so it stays null after an early stop;
     * onStartCommand and onDestroy both check for that.
     */
    private DailyActivityController mDailyActivityController;

    private ServiceHandler mServiceHandler;

    /**
     * Time of the last during-session save. It is set in the constructor, so the first save cannot
     * happen until more than 20 seconds after the service is built.
     */
    private long mLastSync;

    /**
     * Set whenever an activity is handed to the controller and cleared on session stop. While it
     * is true, stopSelfInner does not stop the service.
     */
    private boolean mActivityDetected;
    /**
     * Set when stopSelfInner calls stopSelf and cleared in onDestroy. While set, onStartCommand
     * forwards the intent as a new service start instead of handling it.
     */
    private boolean mRedelivery;



    public DailyActivityService() {
        // The no-argument Handler binds to the looper of the thread building the service, so all
        // handler messages are processed there one at a time.
        mLastSync = System.currentTimeMillis();
        mServiceHandler = new ServiceHandler();
    }

    /**
     * Guards registerReceiver so the local receiver is never registered twice.
     */
    private boolean isReceiverRegistered;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients get updates through local broadcasts instead.
        return null;
    }

    /**
     * Turns controller events into handler messages, so they are handled in order on the handler's
     * thread: 3 means activity and 2 means session stop.
     */
    private DailyControllerCallback mDailyControllerCallback = new DailyControllerCallback() {
        @Override
        public void onActivity() {
            Message msg = Message.obtain(null, 3);
            sendMessage(msg);
        }

        @Override
        public void onSessionStop() {
            Message msg = Message.obtain(null, 2);
            sendMessage(msg);

        }

        @Override
        public void requestLocationPermission() {
            // Only logs whether the app is in the background; no permission request is made here.
            Logger.d(TAG, "requestLocationPermission, inBackground: " + !ApplicationLifecycleManager.isAppInForeground());
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate()");
        // startForeground runs before the login check because a service launched with
        // startForegroundService must enter the foreground promptly. Both branches post
        // notification 1338, and API 34+ also declares the health foreground-service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Logger.d(TAG, "SDK >= 34, call startForeground()");
            startForeground(1338,
                    ActivityRecognitionService.Companion.buildNotification(this, ActivityManager.getInstance().getNotificationBundle().getBundle()),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH);
        } else {
            Logger.d(TAG, "SDK < 34, call startForeground()");
            startForeground(1338,
                    ActivityRecognitionService.Companion.buildNotification(this, ActivityManager.getInstance().getNotificationBundle().getBundle()));
        }
        sendReportApplicationLaunched();
        SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();
        boolean userLogged = sharedPreferences.getBoolean("LoggedIn", false);
        // With no logged-in user the service leaves the foreground, stops itself and turns off
        // activity recognition. The controller stays null, so any later onStartCommand only logs a
        // warning.
        if (!userLogged) {
            Logger.d(TAG, "stopSelf because there is no logged in user");
            stopForeground(true);
            stopSelf();
            ActivityManager.getInstance().stopActivityRecognition(getBaseContext(), false);
            return;
        }
        mDailyActivityController = new DailyActivityController(mDailyControllerCallback);
        mDailyActivityController.start(this);
        // Message 100 has no case in ServiceHandler, so it goes to the default
        // Handler.handleMessage.
        Message msg = Message.obtain(null, 100);
        sendMessage(msg);
        // The receiver is registered only on the logged-in path, but onDestroy unregisters it
        // either way.
        registerReceiver();
    }

    /**
     * Reports to analytics that the process was activated, with the foreground state and the fixed
     * tag "locationDidUpdate".
     */
    private void sendReportApplicationLaunched() {
        boolean isBackground = !ApplicationLifecycleManager.isAppInForeground();
        BackgroundProcessForegroundType backgroundProcessForegroundType =
                new BackgroundProcessForegroundType("locationDidUpdate");
        ApplicationBackgroundActivatedModel applicationBackgroundActivatedModel =
                new ApplicationBackgroundActivatedModel(isBackground, backgroundProcessForegroundType);
        AppSegment.Companion.getInstance().sendReport(applicationBackgroundActivatedModel, null, null);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(mMessageReceiver);
        isReceiverRegistered = false;
        // Null when onCreate stopped early for a missing login.
        if (mDailyActivityController != null) {
            Logger.d(TAG, "stop StepsController");
            mDailyActivityController.stop(this);
        }
        mRedelivery = false;

    }

    /**
     * Drops the message if there is no handler, and only prints any exception from posting.
     */
    private void sendMessage(Message msg) {
        if (mServiceHandler != null) {
            try {
                mServiceHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand startId: " + startId);
        // Redelivery path: after stopSelfInner stopped the service, a start is re-issued as a new
        // start with the same extras. On API 34+ this is skipped when ACTIVITY_RECOGNITION is
        // denied. Returning START_NOT_STICKY keeps the system from recreating this instance.
        if (mRedelivery) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                int hasActivityRecognitionPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION);
                if (hasActivityRecognitionPermission == PackageManager.PERMISSION_DENIED) {
                    Logger.d(TAG, "UPSIDE DOWN CAKE AND NO PERMISSION");
                    return START_NOT_STICKY;
                }
            }
            Logger.d(TAG, "Redelivery");
            Intent redeliverIntent = new Intent(this, DailyActivityService.class);
            redeliverIntent.putExtras(intent.getExtras());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(redeliverIntent);
            } else {
                startService(redeliverIntent);
            }
            return START_NOT_STICKY;
        }

        if (mDailyActivityController != null) {
            // A non-null intent carries the detected type, with -1 meaning no extra. A null intent
            // means the system recreated the service because of START_STICKY, so the last stored
            // activity is replayed, or GENERAL if none was stored.
            if (intent != null) {
                int activityType = intent.getIntExtra("activityType", -1);
                if (activityType != -1) {
                    handleActivityDetected(activityType);
                } else {
                    Logger.w(TAG, "activityType is -1");
                }
            } else {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                int previousActivity = sharedPreferences.getInt("PreviousActivity", ActivityType.GENERAL.getValue());
                Logger.w(TAG, "Service restart!! previousActivity:" + previousActivity);
                handleActivityDetected(previousActivity);
            }
        } else {
            Logger.w(TAG, "DailyActivityController is null!!");
        }
        // START_STICKY asks the system to recreate the service after a kill, and it then arrives
        // with a null intent in the branch above.
        return START_STICKY;
    }

    /**
     * Sets the flag before passing the activity to the controller, so a pending end-of-session
     * save will not stop the service once it finishes.
     */
    private void handleActivityDetected(int activityType) {
        ActivityType type = ActivityType.Companion.parse(activityType);
        mActivityDetected = true;
        mDailyActivityController.onActivityDetected(type);
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter("ACTION_LOCALE_GRANTED");
            LocalBroadcastManager
                    .getInstance(this).registerReceiver(mMessageReceiver,
                    filter);
            isReceiverRegistered = true;
        }
    }

    // Receive message from activities
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                // A location-permission grant cancels notification 7 and then tells the
                // controller.
                case "ACTION_LOCALE_GRANTED":
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(7);
                    mDailyActivityController.onLocationPermissionsGranted();
                    break;
            }
        }
    };

    @Override
    public void onLowMemory() {
        Logger.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.d(TAG, "onTrimMemory level: " + level);
        super.onTrimMemory(level);
    }

    /**
     * Called only from the end-of-session save callbacks. The service stops only if no new
     * activity arrived since the session stopped. mRedelivery is then set so the next start is
     * forwarded as a new start.
     */
    private void stopSelfInner() {
        if (!this.mActivityDetected) {
            Logger.i(TAG, "stopSelf");
            stopSelf();
            // Redeliver if killed
            mRedelivery = true;
        } else {
            Logger.i(TAG, "skip stopSelf");
        }
    }

    /**
     * Handles message codes 2 (session stop: clear the flag and run the end save), 3 (activity:
     * throttled save plus broadcast) and 6 (plan changed: broadcast only).
     */
    private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    mActivityDetected = false;
                    new SaveActivityEndOfSession().execute(0);
                    break;
                case 3:
                    long currentTime = System.currentTimeMillis();
                    // Elapsed time is truncated to whole seconds. With a last sync at 0 ms, 20,900
                    // ms gives 20, which is not above 20, so nothing is saved; 21,000 ms gives 21,
                    // so the save runs and the timer resets.
                    if ((currentTime - mLastSync) / 1000 > 20) {
                        mLastSync = System.currentTimeMillis();
                        new SaveActivityDuringSession().execute(0);
                    }
                    // A copy is broadcast because the original message is recycled once
                    // handleMessage returns.
                    sendMessageToClients(Message.obtain(msg));
                    break;
                // Code 6 is posted by the during-session save when the server reports a new plan.
                case 6:
                    sendMessageToClients(Message.obtain(msg));
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Wraps the message in the "MESSAGE" extra and returns whether any local receiver matched
         * the action.
         */
        private boolean sendMessageToClients(Message message) {
            Intent intent = new Intent("ACTION_ACTIVITY_DETECTED");
            intent.putExtra("MESSAGE", message);
            return LocalBroadcastManager
                    .getInstance(DailyActivityService.this)
                    .sendBroadcast(intent);
        }
    }

    /**
     * Shared save logic. isEnd decides whether Health Connect is updated, and subclasses supply
     * the callback that receives the outcome. The Integer argument is ignored.
     */
    private abstract class SaveActivityAsyncTask extends AsyncTask<Integer, Void, Void> {
        private boolean isEnd;

        public SaveActivityAsyncTask(boolean isEnd) {
            this.isEnd = isEnd;
        }

        protected abstract ActivityCallbackCallback getCallback();

        @Override
        protected void onPreExecute() {
            Logger.i(TAG, "Start save DayActivity");
        }

        @Override
        protected Void doInBackground(Integer... ints) {
            Logger.i(TAG, "doInBackground DayActivity");
            // Health Connect path: saves today and caches the user. Only the end-of-session save
            // pushes to Health Connect. The during-session save calls onPlanChanged(false)
            // directly on the background thread, so it never posts message 6.
            if (HealthConnectConsts.Companion.isUsingHealthConnect()) {
                DaysActivityManager.getInstance().saveToday();
                UserEvvolor.saveToCache();
                Logger.i(TAG, "doInBackground sending Health Connect");
                if (isEnd) {
                    Logger.i(TAG, "isEnd = true, updating health");
                    HealthConnectHelpers.updateHealthConnectInBG(DailyActivityService.this, getCallback().getMResponse1Callback());
                } else {
                    Logger.i(TAG, "isEnd = false, not updating health");
                    getCallback().getMResponse1Callback().onPlanChanged(false);
                }
            } else {
                Logger.i(TAG, "not using health connect");
                // Non-Health Connect path: replaces today's activity with the tracked activity.
                // Goal, program, manual total and manual activities are read beforehand and copied
                // back, because setActivity replaces the object they live on. Tracked sessions
                // then replace sessions, the day is saved, and an ActivityRequest is queued with
                // token-renewal and save handling around the callback.
                DayActivityEntity dayActivityEntity = DailyActivityUtils.getDayActivityEntity();
                int manualActivityTotal = dayActivityEntity.getActivity().getManualActivityTotal();
                int goal = dayActivityEntity.getActivity().getGoal();
                int program = dayActivityEntity.getActivity().getProgram();
                List<DayActivityEntity.ActivityEntity.ManualActivity> manualActivities = dayActivityEntity.getActivity().getManualActivities();
                dayActivityEntity.setActivity(dayActivityEntity.getTrackedActivity());
                dayActivityEntity.getActivity().setGoal(goal);
                dayActivityEntity.getActivity().setProgram(program);
                dayActivityEntity.getActivity().setManualActivityTotal(manualActivityTotal);
                dayActivityEntity.getActivity().setManualActivities(manualActivities);
                Logger.i(TAG, "copying tracked sessions, size: " + dayActivityEntity.getTrackedSessions().size() + " to sessions, size:" + dayActivityEntity.getSessions().size());
                dayActivityEntity.setSessions(dayActivityEntity.getTrackedSessions());
                Logger.i(TAG, "done copying tracked sessions, size: " + dayActivityEntity.getTrackedSessions().size() + " to sessions, size:" + dayActivityEntity.getSessions().size());

                DaysActivityManager.getInstance().saveToday();
                UserEvvolor.saveToCache();
                Logger.i(TAG, "doInBackground sending tracked");
                ApiRequest activityRequest = new ActivityRequest();
                activityRequest.enqueue(new SaveCallback<>(new RenewTokenCallback<>(getCallback(), activityRequest), activityRequest));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Logger.i(TAG, "Finish save DayActivity");
        }
    }

    /**
     * During-session save: only a new plan produces message 6, and errors are ignored.
     */
    private class SaveActivityDuringSession extends SaveActivityAsyncTask {
        private ActivityCallbackCallback activityCallback;

        public SaveActivityDuringSession() {
            super(false);
            this.activityCallback = new ActivityCallbackCallback(new ActivityCallbackCallback.ActivityListener() {

                @Override
                public void onPlanChanged(boolean newPlan) {
                    Logger.i(TAG, String.format("onPlanChanged(%b)", newPlan));
                    if (newPlan) {
                        sendMessage(Message.obtain(null, 6));
                    }
                }

                @Override
                public void onError(String message) {

                }
            });
        }

        @Override
        protected ActivityCallbackCallback getCallback() {
            return this.activityCallback;
        }
    }

    /**
     * End-of-session save: success and error both end in stopSelfInner, so the service tries to
     * stop whatever the server answers.
     */
    private class SaveActivityEndOfSession extends SaveActivityAsyncTask {
        private ActivityCallbackCallback activityCallback;

        public SaveActivityEndOfSession() {
            super(true);
            this.activityCallback = new ActivityCallbackCallback(new ActivityCallbackCallback.ActivityListener() {
                @Override
                public void onPlanChanged(boolean newPlan) {
                    Logger.i(TAG, String.format("onPlanChanged(%b)", newPlan));
                    stopSelfInner();
                }

                @Override
                public void onError(String message) {
                    stopSelfInner();
                }
            });

        }

        @Override
        protected ActivityCallbackCallback getCallback() {
            return this.activityCallback;
        }
    }

}
