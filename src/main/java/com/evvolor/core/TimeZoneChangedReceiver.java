/*
 * On a time-zone change broadcast, it refreshes the date formats in Utils and Logger so that later
 * timestamps use the new zone, then restarts the configuration manager.
 */
package com.evvolor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvolor.core.configuration.ConfigurationManager;
import com.evvolor.core.utils.Utils;
import com.evvolor.logger.Logger;

public class TimeZoneChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // on time zone changed update display date format
        Utils.updateTimeZoneDateFormat();
        Logger.updateTimeZoneDateFormat();

        ConfigurationManager.start(context);

    }
}
