/*
 * Alarm-triggered receiver that restarts DailyActivityService when a user is logged in and the
 * service is not running, and cancels its own alarm once no user is logged in. getIntent rebuilds
 * the same broadcast PendingIntent each time, so stop can match and cancel the alarm.
 */
package com.evvolor.activityrecognition.dailyActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.evvolor.core.Core;
import com.evvolor.core.utils.Utils;
import com.evvolor.logger.Logger;

public class DailyActivityWatchDog extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();
            boolean userLogged = sharedPreferences.getBoolean("LoggedIn", false);
            Logger.d("WatchDog", "onReceive() loggedIn=" + userLogged);
            if (userLogged) {
                // On API 26+ the service must be started as a foreground service, which its
                // onCreate satisfies by calling startForeground.
                if (!Utils.isServiceRunning(DailyActivityService.class, context)) {
                    Logger.d("WatchDog", "Service re-started");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, DailyActivityService.class));
                    } else {
                        context.startService(new Intent(context, DailyActivityService.class));
                    }
                }
            } else {
                stop(context);
            }
        }

        static public android.app.PendingIntent getIntent(Context context) {
            Intent intent = new Intent(context, DailyActivityWatchDog.class);
            // API 31+ requires an explicit mutability flag. Request code 0 and the same component
            // keep the PendingIntent equal across calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return android.app.PendingIntent.getBroadcast(context, 0, intent, android.app.PendingIntent.FLAG_IMMUTABLE);
            } else {
                return android.app.PendingIntent.getBroadcast(context, 0, intent, 0);
            }
        }

        /**
         * Cancels any alarm registered with a PendingIntent equal to the one getIntent builds; the
         * receiver then no longer fires.
         */
        static public void stop(Context context) {
            final android.app.AlarmManager alarmMgr = (android.app.AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            android.app.PendingIntent pendingIntent = DailyActivityWatchDog.getIntent(context);
            alarmMgr.cancel(pendingIntent);
        }


}
