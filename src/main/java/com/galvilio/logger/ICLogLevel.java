/*
 * Levels run from least to most severe; ICLogger filters by this order and prints at each one's
 * Log priority.
 */
package com.galvilio.logger;

import android.util.Log;

public enum ICLogLevel {
    kLogLevelDebug(Log.DEBUG),
    kLogLevelInfo(Log.INFO),
    kLogLevelWarn(Log.WARN),
    kLogLevelError(Log.ERROR);

    final int priority;

    ICLogLevel(int priority) {
        this.priority = priority;
    }
}
