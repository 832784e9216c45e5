package com.evvolor.core.utils;

import androidx.annotation.NonNull;

import com.evvolor.logger.Logger;

/**
 * Writes an uncaught exception to the file log, then hands it to the handler that was the default
 * before this one, so the process still ends as it would have.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        Logger.e("ExceptionHandler", "uncaught exception in " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
