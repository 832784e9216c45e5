/*
 * On the broadcast it receives, it restarts the configuration manager and running components
 * (passing false). It then starts the open-features manager only if the LoggedIn preference is
 * true; a missing flag defaults to false, so that start is skipped.
 */
package com.evvolor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evvolor.core.configuration.ConfigurationManager;
import com.evvolor.core.openFeatures.OpenFeaturesManager;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConfigurationManager.start(context);
        RunningComponentsManager.start(context, false);

        SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();
        if (sharedPreferences.getBoolean("LoggedIn", false)) {
            OpenFeaturesManager.getInstance().start();
        }
    }
}
