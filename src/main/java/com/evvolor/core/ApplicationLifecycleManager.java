/*
 * Tracks app-wide visibility by counting activities in static fields updated from every lifecycle
 * callback. When the first activity becomes visible, it records a FRONT usage state, sets the
 * foreground flag and sends status 10. When the last visible one stops, it records STOPPED, clears
 * the flag, sends status 12 and reports going to the background. When the last live activity is
 * destroyed, it sends status 11. The counters are static, so they are shared by every instance and
 * are correct only if the class is registered for the application's activity callbacks.
 */
package com.evvolor.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evvolor.analytics.segment.Segment;
import com.evvolor.core.status_bit.StatusBit;

import org.json.JSONException;

public class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static int liveActivityCount = 0;
    private static int visibleActivityCount = 0;
    private static int foregroundActivityCount = 0;
    private static boolean appInForeground = false;

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        liveActivityCount += 1;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        liveActivityCount -= 1;
        if (liveActivityCount == 0) {
            StatusBit.getInstance().send(11, activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        foregroundActivityCount += 1;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        foregroundActivityCount -= 1;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        visibleActivityCount += 1;

        // This is true only on the 0→1 change. When moving between activities, the new one starts
        // before the old one stops, so the count never drops to 0 and no new usage session is
        // recorded.
        if (visibleActivityCount == 1) {
            try {
                AppUsageManager.saveState(AppUsageManager.UiState.FRONT.val);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            appInForeground = true;

            StatusBit.getInstance().send(10, activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        visibleActivityCount -= 1;

        // True only when the last started activity stops. An activity change keeps the count above
        // 0, so only a real move to the background closes the usage session.
        if (visibleActivityCount == 0) {
            try {
                AppUsageManager.saveState(AppUsageManager.UiState.STOPPED.val);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            appInForeground = false;

            StatusBit.getInstance().send(12, activity);
            Segment.reportBackground();
        }
    }

    public static boolean isAppInForeground() {
        return appInForeground;
    }
}
