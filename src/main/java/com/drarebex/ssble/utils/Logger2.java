package com.drarebex.ssble.utils;

import com.evvolor.logger.Logger;

/**
 * The SDK's log calls, written to the app's log.
 */
public class Logger2 {

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }
}
