package com.evvolor.core.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.evvolor.core.Core;
import com.evvolor.core.configuration.ConfigurationManager;

public class Time24HourFormatObserver {

    /**
     * Sends the device configuration again when the 12/24-hour setting is not the one it last
     * reported under "time_12_24" (or none was reported yet).
     */
    public static void check() {
        Context context = Core.getInstance().context;
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        if (Core.getInstance().getSharedPreferences().getBoolean("time_12_24", !is24HourFormat) != is24HourFormat) {
            ConfigurationManager.start(context);
        }
    }
}
