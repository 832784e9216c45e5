/*
 * Sends library log messages to the external ICLogger under a fixed category, tagging each with
 * the calling thread's name and the caller's file, method and line read from the current stack.
 * Init must run first: it reuses a log directory path saved through ICCacheManager or creates and
 * saves one, makes its "dmlogs" and "cache" subfolders, and hands both to ICLogger. Every log call
 * is dropped while ICConfigManager has no context.
 */
package cn.galvilio.icdevicemanager.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.galvilio.logger.ICLogLevel;
import com.galvilio.logger.ICLogger;

import java.io.File;

public class ICLoggerHandler {
    private static String CATEGORY_NAME = "ICDeviceManager";
    private static String DISK_CACHE_PATH = File.separator + "dmlogs";
    private static String LOG_PATH = File.separator + "cache";
    private static String BASE_PATH = File.separator + "galvilio" + File.separator;
    private static void log(String fileTag, String funcTag, ICLogLevel level, String fileName, String funcName, Integer line, String format, Object... objs) {
        if (ICConfigManager.shared().getContext() == null) {
            return;
        }

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The frame index assumes a call depth of exactly one public log* wrapper above this
        // method; if the stack is shorter, the values passed in (null, null, 0) are used as they
        // stand.
        if(stackTrace != null && stackTrace.length >= 5) {

            // caller of the public log* method
            StackTraceElement targetElement = stackTrace[4];
            fileName = targetElement.getFileName();
            if (fileName == null) {
                fileName = "";
            }
            line = targetElement.getLineNumber();
            funcName = targetElement.getMethodName();
            // File names lose their ".java" suffix, so a caller in Foo.java is logged as Foo.
            fileName = fileName.replace(".java", "");
        }
        ICLogger.Log(CATEGORY_NAME, fileTag, funcTag,  level,  fileName,  funcName, line,  format, objs);
    }

    private static boolean mkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    public static void logDebug(String fileTag, String format, Object... objs) {
        // The thread name serves as the function tag in each public wrapper.
        String funcTag = Thread.currentThread().getName();
        log(fileTag, funcTag, ICLogLevel.kLogLevelDebug, null, null, 0, format, objs);
    }
    public static void logInfo(String fileTag, String format, Object... objs) {
        String funcTag = Thread.currentThread().getName();
        log(fileTag, funcTag, ICLogLevel.kLogLevelInfo, null, null, 0, format, objs);
    }

    public static void logWarn(String fileTag, String format, Object... objs) {
        String funcTag = Thread.currentThread().getName();
        log(fileTag, funcTag, ICLogLevel.kLogLevelWarn, null, null, 0, format, objs);
    }

    public static void logError(String fileTag, String format, Object... objs) {
        String funcTag = Thread.currentThread().getName();
        log(fileTag, funcTag, ICLogLevel.kLogLevelError, null, null, 0, format, objs);
    }

    public static void Init(Context context) {
        String log_path = ICCacheManager.shared().getStringValue("log_path");
        // The path is chosen only once and then reused from the cache; the first run appends a
        // random 12-character folder name to the base path.
        if (log_path == null || log_path.length() == 0) {
            BASE_PATH += ICCommon.randomString(12);
            // External storage is used only when it is mounted and write permission is granted;
            // otherwise the app's cache directory holds the logs.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                log_path = Environment.getExternalStorageDirectory() + BASE_PATH;
            } else {
                log_path = context.getCacheDir() + BASE_PATH;
            }
            ICCacheManager.shared().setStringValue("log_path", log_path);
        }

        String disk_path = log_path + DISK_CACHE_PATH;
        // The result of mkdirs is not checked, so a folder that cannot be created does not stop
        // initialization.
        mkdirs(disk_path);

        String cache_path = log_path + LOG_PATH;
        mkdirs(cache_path);

        String logtag = "ICLog";
        ICLogger.Init(disk_path, cache_path, logtag, ICLogLevel.kLogLevelInfo, 10366976, false);
    }


}
