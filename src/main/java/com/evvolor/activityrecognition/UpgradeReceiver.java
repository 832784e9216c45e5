/*
 * On any broadcast it receives, restarts activity recognition through ActivityManager when Core's
 * stored LoggedIn flag is true. When the flag is missing or false, it only logs.
 */
package com.evvolor.activityrecognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvolor.core.Core;
import com.evvolor.logger.Logger;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("UpgradeReceiver", "activity recognition onReceive");

        boolean isLoggedIn = Core.getInstance().getSharedPreferences().getBoolean("LoggedIn", false);
        if (isLoggedIn) {
            ActivityManager.getInstance().startActivityRecognition(context, false);
        }
    }
}
