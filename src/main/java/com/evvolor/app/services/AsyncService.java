/*
 * Runs background jobs for WorkManager, picking the work from the ".action" input string. Each job
 * starts asynchronous work, and doWork blocks on a one-shot latch until a callback calls
 * jobFinished or jobRetry. A branch that has nothing to wait for calls jobFinished itself and
 * returns at once. The shared result field starts as success and becomes retry only through
 * jobRetry, and it is what doWork returns after the latch opens. An analytics event marking a
 * background launch is sent before any action runs.
 */
package com.evvolor.app.services;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evvolor.activityrecognition.DailyActivityDormantWatchDog;
import com.evvolor.activityrecognition.dailyActivity.api.PlanCallback;
import com.evvolor.activityrecognition.dailyActivity.api.PlanRequest;
import com.evvolor.analytics.models.applicationLifecycle.ApplicationBackgroundActivatedModel;
import com.evvolor.analytics.models.applicationLifecycle.BackgroundProcessForegroundType;
import com.evvolor.analytics.segment.AppSegment;
import com.evvolor.app.api.request.AcknowledgementRequest;
import com.evvolor.app.core.analytics.AnalyticsApplication;
import com.evvolor.app.settings.LogoutManager;
import com.evvolor.app.userClasses.PermissionsController;
import com.evvolor.core.ApplicationLifecycleManager;
import com.evvolor.core.Core;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.core.api.callbacks.RenewTokenCallback;
import com.evvolor.core.api.callbacks.SaveCallback;
import com.evvolor.core.api.network.NetworkController;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.configuration.ConfigurationManager;
import com.evvolor.core.resource.Resource;
import com.evvolor.core.status_bit.StatusBit;
import com.evvolor.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class AsyncService extends Worker {
    /**
     * Count of one: the first jobFinished or jobRetry releases the waiting doWork, and later
     * count-downs have no effect.
     */
    private final CountDownLatch countDownLatch;
    /**
     * Written by jobRetry from a callback and read by doWork after the latch opens.
     */
    private ListenableWorker.Result result;
    /**
     * Action names that this worker handles; other code checks them through isAsyncJob.
     */
    private final static List<String> asyncJobs = new ArrayList<>();

    static {
        asyncJobs.add("SilentPushNewContentAvailable");
        asyncJobs.add("SubscriptionExpiredSilentPush");
        asyncJobs.add("NewLeaderboardActivityWeeklySilentPush");
        asyncJobs.add("NewLeaderboardWeightReportingMonthlySilentPush");
        asyncJobs.add("EOWGetPlanPush");
    }


    public AsyncService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.result = ListenableWorker.Result.success();
        countDownLatch = new CountDownLatch(1);
    }

    public static boolean isAsyncJob(String action) {
        return asyncJobs.contains(action);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        final SharedPreferences preferences = Core.getInstance().getSharedPreferences();
        // ".action" is the same input key that SimpleJobService exposes as ACTION.
        String action = getInputData().getString(".action");
        sendReportApplicationLaunched(action);

        Logger.v("JobService", "action: " + action);

        // Shared completion callback: a response ends the job as success, and a failure ends it as
        // retry.
        GeneralCallback<JSONObject> jobFinish = new GeneralCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                jobFinished(action);
            }

            @Override
            public void failure(String error) {
                jobRetry(action);
            }
        };
        switch (action) {
            case "LIVE_BIT":
            case "SilentPushNewContentAvailable": {
                // A logged-out user stops the live status bit and ends the job without sending
                // anything.
                if (!preferences.getBoolean("LoggedIn", false)) {
                    Logger.d("JobService", "stopLiveBit because user logged out");
                    StatusBit.getInstance().stopLiveBit(getApplicationContext());
                    return jobFinished(action);
                }

                // make sure the activity recognition service is running
                DailyActivityDormantWatchDog.start(0L);

                // A false return from send means no request is in flight, so the job is finished
                // here instead of waiting for jobFinish.
                if (!StatusBit.getInstance().send(1, getApplicationContext(), jobFinish))
                    return jobFinished(action);
                break;
            }
            case "NETWORK_CHANGE": {
                // The lambda releases the latch once the network check completes; false means
                // nothing was started.
                if (!NetworkController.check(getApplicationContext(), () -> jobFinished(action)))
                    return jobFinished(action);
                break;
            }
            case "Configuration": {
                // The stored "apns_token" may be missing, in which case null is passed to
                // ConfigurationManager.
                if (!ConfigurationManager.send(Core.getInstance().getSharedPreferences().getString("apns_token", null), jobFinish))
                    return jobFinished(action);
                break;
            }
            case "PERMISSION_CHANGE": {
                // The foreground flag is passed so that PermissionsController can send in the
                // right context.
                if (!PermissionsController.send(getApplicationContext(), jobFinish, ApplicationLifecycleManager.isAppInForeground()))
                    return jobFinished(action);
                break;
            }
            case "FORCE_LOGOUT":
            case "SubscriptionExpiredSilentPush": {
                LogoutManager logoutModel = new LogoutManager();
                logoutModel.signOut(action, null, false);
                // Both branches count the latch down. In the background branch control reaches the
                // await, which returns at once because the latch is already open.
                if (!ApplicationLifecycleManager.isAppInForeground())
                    jobFinished(action);
                else
                    return jobFinished(action);
                break;
            }
            case "acknowledgement_received_home_work_locations": {
                ApiRequest acknowledgementRequest = new AcknowledgementRequest("client_received_home_work_locations");
                // Wrapped so that an expired token is renewed and the request retried, and so that
                // SaveCallback can keep the request; jobFinish is called at the end.
                acknowledgementRequest.enqueue(new SaveCallback<>(new RenewTokenCallback<>(jobFinish, acknowledgementRequest), acknowledgementRequest));
                break;
            }
            case "NewLeaderboardMealsReportingWeeklySilentPush": {
                ApiRequest acknowledgementRequest = new AcknowledgementRequest("leaderboard_meals_reporting_weekly");
                acknowledgementRequest.enqueue(new SaveCallback<>(new RenewTokenCallback<>(jobFinish, acknowledgementRequest), acknowledgementRequest));

                // These flags are set right away, without waiting for the acknowledgement to
                // succeed, so the leaderboard state and its dialog are marked even if the request
                // later fails.
                Core.getInstance().getSharedPreferences().edit().putBoolean("leaderboard_meal", true).putBoolean("leaderboard_meal_dialog", true).apply();
                break;
            }
            case "NewLeaderboardActivityWeeklySilentPush": {
                ApiRequest acknowledgementRequest = new AcknowledgementRequest("leaderboard_activity_weekly");
                acknowledgementRequest.enqueue(new SaveCallback<>(new RenewTokenCallback<>(jobFinish, acknowledgementRequest), acknowledgementRequest));

                Core.getInstance().getSharedPreferences().edit().putBoolean("leaderboard_activity_weekly", true).putBoolean("leaderboard_activity_weekly_dialog", true).apply();
                break;
            }
            case "NewLeaderboardWeightReportingMonthlySilentPush": {
                ApiRequest acknowledgementRequest = new AcknowledgementRequest("leaderboard_weight_reporting_monthly");
                acknowledgementRequest.enqueue(new SaveCallback<>(new RenewTokenCallback<>(jobFinish, acknowledgementRequest), acknowledgementRequest));

                Core.getInstance().getSharedPreferences().edit().putBoolean("leaderboard_weight", true).putBoolean("leaderboard_weight_dialog", true).apply();
                break;
            }
            // This case has no braces: when logged in it breaks out to the await, otherwise it
            // returns at once.
            case "EOWGetPlanPush":
                if (preferences.getBoolean("LoggedIn", false)) {
                    PlanCallback.PlanListener planListener = new PlanCallback.PlanListener() {

                        @Override
                        public void onPlanChange() {
                            // Both a plan change and an error finish the job as success, so a
                            // failed plan fetch never asks WorkManager to retry.
                            jobFinished(action);
                        }

                        @Override
                        public void onError(@NonNull Resource<String> resource, boolean isBadRequest) {
                            jobFinished(action);
                        }
                    };

                    ApiRequest planRequest = new PlanRequest();
                    planRequest.enqueue(new SaveCallback<>(new RenewTokenCallback<>(new PlanCallback(planListener), planRequest), planRequest));
                    break;
                } else
                    return jobFinished(action);
            default:
                break;
        }

        // Blocks the worker thread until some callback opens the latch. If the thread is
        // interrupted, the current result is returned straight away.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Retry must be stored before the count-down so that doWork reads it after waking.
     */
    private void jobRetry(String action) {
        Logger.d("JobService", "jobRetry:" + action);
        result = ListenableWorker.Result.retry();
        countDownLatch.countDown();
    }

    /**
     * Returns the current result, so a retry set earlier is kept rather than reset to success.
     */
    private ListenableWorker.Result jobFinished(String action) {
        Logger.d("JobService", "jobFinished:" + action);
        countDownLatch.countDown();
        return result;
    }

    /**
     * isFromBackground together with the action tells analytics which job brought the app up.
     */
    private void sendReportApplicationLaunched(String action){
        //Sends an analytics event reporting that the app was activated by a background job
        BackgroundProcessForegroundType backgroundProcessForegroundType = new BackgroundProcessForegroundType(action);
        ApplicationBackgroundActivatedModel applicationBackgroundActivatedModel =  new ApplicationBackgroundActivatedModel(AnalyticsApplication.Companion.isFromBackground(),backgroundProcessForegroundType);
        AppSegment.Companion.getInstance().sendReport(applicationBackgroundActivatedModel,null,null);
    }

}
