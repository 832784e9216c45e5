/*
 * Init points the logger at a file named after the tag in diskPath and sets the minimum level, the
 * size limit and the console switch. Log drops lines below that level, formats the message, echoes
 * it to logcat when asked or when there is no file yet, and appends a timestamped line to the
 * file. All state is static and both methods are synchronized, so lines written from different
 * threads don't interleave.
 */
package com.galvilio.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines at or above the configured level to a file in the disk directory, which is
 * started again once it passes the size limit. Until Init runs, lines go to logcat only.
 */
public class ICLogger {
    private static File logFile;
    /**
     * Debug is the lowest level, so every line passes until Init sets another level.
     */
    private static ICLogLevel minLevel = ICLogLevel.kLogLevelDebug;
    private static long maxFileSize;
    private static boolean console = true;
    /**
     * One shared formatter; it is used only inside the synchronized Log, so two calls never format
     * at the same time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized void Init(String diskPath, String cachePath, String tag, ICLogLevel level, long maxSize, boolean consoleLog) {
        logFile = new File(diskPath, tag + ".log");
        minLevel = level;
        maxFileSize = maxSize;
        console = consoleLog;
    }

    public static synchronized void Log(String category, String fileTag, String funcTag, ICLogLevel level, String fileName,
                                        String funcName, Integer line, String format, Object... objs) {
        // Compares declaration order: with minLevel Warn (ordinal 2), Info (1) returns here while
        // Error (3) goes on.
        if (level.ordinal() < minLevel.ordinal()) {
            return;
        }
        // With no arguments the format is used verbatim, so a text such as "100%" is not parsed as
        // a format specifier and cannot throw.
        String msg = objs == null || objs.length == 0 ? format : String.format(Locale.US, format, objs);
        String text = "[" + fileTag + "][" + funcTag + "][" + fileName + ":" + funcName + ":" + line + "] " + msg;
        if (console || logFile == null) {
            Log.println(level.priority, category, text);
        }
        if (logFile == null) {
            return;
        }
        try {
            // The size is checked before writing, so the file can pass the limit by one line;
            // after delete, FileWriter in append mode creates a new file and this line starts it.
            if (logFile.length() > maxFileSize) {
                logFile.delete();
            }
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(DATE_FORMAT.format(new Date()) + " " + level + " " + text + "\n");
            }
        } catch (IOException e) {
            Log.w(category, "log write failed", e);
        }
    }
}
