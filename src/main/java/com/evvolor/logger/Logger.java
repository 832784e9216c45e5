/*
 * Singleton logger that sends each message to logcat and an optional ILogger listener, both gated
 * by a level, and always to a text file under the app's files directory. Every static level method
 * ends in write, which formats the line and appends it to the current file. The file name holds
 * the user id and a timestamp and is renewed after a user change, a time-zone update or a size
 * overflow. Lines that fail to reach a file wait in a bounded in-memory buffer and are flushed
 * after the next successful write. init must supply a Context before the first log call, and
 * shared state is guarded by the Logger.class lock.
 */
package com.evvolor.logger;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Logger {
    /**
     * File-name timestamp pattern uses hyphens instead of slashes and colons, so it can be part of
     * a file name.
     */
    public static SimpleDateFormat sFileDateFormat;
    private static SimpleDateFormat sLogDateFormat;
    private static Logger sInstance = null;
    /**
     * A level passes when this value is at least that level's constant; the default ASSERT (7)
     * exceeds VERBOSE through ERROR (2–6), so every message reaches logcat and the listener.
     */
    private static int mLogLevel = Log.ASSERT;
    private static boolean mWriteStdOut = true;

    private final String mSubDirectory = "Logs";
    /**
     * Holds formatted lines whose file write failed, until a later write succeeds.
     */
    private StringWriter mStringWriter = null;
    private PrintWriter mPrintWriter = null;
    /**
     * Name of the last file written successfully; a write appends only when the target equals it,
     * otherwise the file is overwritten.
     */
    private String mFileName;
    private ILogger mListener = null;
    private String mRootDirectory = "Logger";
    /**
     * Name to use for the next write; null makes write build a new one from the user id and
     * current time.
     */
    private String mCurrentFileName;
    private LogListener mLogListener;
    private String mUserId = "";
    private Context context;

    // Prevent instantiation
    private Logger() {
        mStringWriter = new StringWriter(16384);
        mPrintWriter = new PrintWriter(mStringWriter, true);
    }

    /**
     * @return the singleton instance
     */
    public static Logger getInstance() {
        if (sInstance == null) {
            sInstance = new Logger();
        }
        return sInstance;
    }

    static {
        // Both formats use the default time zone at class load until updateTimeZoneDateFormat
        // reapplies it.
        sFileDateFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss.SSS-Z", Locale.US);
        sLogDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS Z", Locale.US);
    }

    /**
     * Returns "" for null or for any UnknownHostException in the cause chain; otherwise a newline
     * plus the trace, so the trace starts on its own line after the message.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // No stack trace when an UnknownHostException is anywhere in the cause chain.
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.write("\n");
        tr.printStackTrace(pw);

        return sw.toString();
    }

    /**
     * Returns logcat's result only when the message went to logcat, else 0; the file write happens
     * whatever the level.
     */
    public static synchronized int v(String tag, String msg) {
        int ret = 0;
        if (mLogLevel >= Log.VERBOSE && mWriteStdOut) {
            ret = Log.v(tag, msg);
        }

        ILogger listener = getInstance().getListener();
        if (mLogLevel >= Log.VERBOSE && listener != null) {
            listener.v(tag, msg);
        }
        getInstance().write("V", tag, msg, null);
        return ret;
    }

    public static synchronized int d(String tag, String msg) {
        int ret = 0;
        if (mLogLevel >= Log.DEBUG && mWriteStdOut) {
            ret = Log.d(tag, msg);
        }

        ILogger listener = getInstance().getListener();
        if (mLogLevel >= Log.DEBUG && listener != null) {
            listener.d(tag, msg);
        }
        getInstance().write("D", tag, msg, null);
        return ret;
    }

    /**
     * Same as the two-argument form, but passes the throwable on, and its trace is appended to the
     * file line.
     */
    public static synchronized int d(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (mLogLevel >= Log.DEBUG && mWriteStdOut) {
            ret = Log.d(tag, msg, tr);
        }

        ILogger listener = getInstance().getListener();
        if (mLogLevel >= Log.DEBUG && listener != null) {
            listener.d(tag, msg, tr);
        }
        getInstance().write("D", tag, msg, tr);
        return ret;
    }

    public static synchronized int i(String tag, String msg) {
        int ret = 0;
        if (mLogLevel >= Log.INFO && mWriteStdOut) {
            ret = Log.i(tag, msg);
        }

        ILogger listener = getInstance().getListener();
        if (mLogLevel >= Log.INFO && listener != null) {
            listener.i(tag, msg);
        }
        getInstance().write("I", tag, msg, null);
        return ret;
    }

    public static synchronized int w(String tag, String msg) {
        int ret = 0;
        if (mLogLevel >= Log.WARN && mWriteStdOut) {
            ret = Log.w(tag, msg);
        }

        ILogger listener = getInstance().getListener();
        if (mLogLevel >= Log.WARN && listener != null) {
            listener.w(tag, msg);
        }
        getInstance().write("W", tag, msg, null);
        return ret;
    }

    public static synchronized int w(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (mLogLevel >= Log.WARN && mWriteStdOut) {
            ret = Log.w(tag, msg, tr);
        }

        ILogger listener = getInstance().getListener();
        if (mLogLevel >= Log.WARN && listener != null) {
            listener.w(tag, msg, tr);
        }
        getInstance().write("W", tag, msg, tr);
        return ret;
    }

    public static synchronized int e(String tag, String msg) {
        int ret = 0;
        if (mLogLevel >= Log.ERROR && mWriteStdOut) {
            ret = Log.e(tag, msg);
        }

        ILogger listener = getInstance().getListener();
        if (mLogLevel >= Log.ERROR && listener != null) {
            listener.e(tag, msg);
        }
        getInstance().write("E", tag, msg, null);
        return ret;
    }

    public static synchronized int e(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (mLogLevel >= Log.ERROR && mWriteStdOut) {
            ret = Log.e(tag, msg, tr);
        }

        ILogger listener = getInstance().getListener();
        if (mLogLevel >= Log.ERROR && listener != null) {
            listener.e(tag, msg, tr);
        }
        getInstance().write("E", tag, msg, tr);
        return ret;
    }

    public void setLogListener(LogListener listener) {
        mLogListener = listener;
    }

    public String getSubDirectory() {
        synchronized (Logger.class) {
            return mSubDirectory;
        }
    }

    /**
     * Only a real change, compared null-safely, clears the file name, so the next line starts a
     * file carrying the new id.
     */
    public void setUserId(String userId) {
        synchronized (Logger.class) {
            if (!TextUtils.equals(mUserId, userId)) {
                mUserId = userId;
                resetLog();
            }
        }
    }

    public ILogger getListener() {
        return mListener;
    }

    /**
     * Produces lines such as "date [elapsedMs] D/tag<TAB>msg", with any stack trace joined to the
     * message.
     */
    private void write(String level, String tag, String msg, Throwable tr) {
        Date date = new Date();

        msg = String.format(Locale.ENGLISH, "%s [%d] %s/%s\t%s\n", sLogDateFormat.format(date), SystemClock.elapsedRealtime(), level, tag, msg + getStackTraceString(tr));

        if (mCurrentFileName == null) {
            mCurrentFileName = "log_" + mUserId + "_" + sFileDateFormat.format(date) + "_.txt";
        }

        // Must be computed before writing: the 5-argument writeToLogFile compares against
        // mFileName, so a new name means overwrite and later writes append.
        boolean newFile = !mCurrentFileName.equals(mFileName);
        File file = writeToLogFile(context, mRootDirectory, mSubDirectory, mCurrentFileName, msg);

        if (file != null) {
            // Updated before the buffer flush so that flush appends to this file instead of
            // overwriting it.
            mFileName = mCurrentFileName;
            if (newFile) {
                if (mLogListener != null) {
                    mLogListener.onCreate();
                }
            }
            // Buffered lines are older but are written after the current message, so they appear
            // below it in the file.
            if (mStringWriter.getBuffer().length() > 0) {
                writeToLogFile(context, mRootDirectory, mSubDirectory, mCurrentFileName, new String(getLogBuffer()));
                mStringWriter.getBuffer().delete(0, mStringWriter.getBuffer().length());
            }

            // Past 522240 bytes (510 KiB), the next line starts a new file, files older than 3
            // days are removed and the listener is told.
            if (file.length() > 522240L) {
                resetLog();
                LoggerUtils.deleteOldLogFiles(context, mRootDirectory, mSubDirectory, 3, new Date());
                if (mLogListener != null) {
                    mLogListener.onFilledUp();
                }
            }
            return;
        }
        // A failed file name is dropped, so the next write tries a freshly named file.
        resetLog();

        // The file could not be written: keep the message in the bounded in-memory buffer.
        if (mStringWriter.getBuffer().length() > 14336) {
            // Drops the oldest 4096 chars once over 14336; e.g. 15000 chars shrink to 10904 before
            // this line is added, keeping the buffer near its 16384 start size.
            mStringWriter.getBuffer().delete(0, 4096);
        }

        mPrintWriter.write(msg);
    }

    /**
     * Appends only when the target is the last file written successfully; any other name is
     * created or overwritten.
     */
    public File writeToLogFile(Context context, String rootDirectory, String subDirectory, String filename, String text) {
        synchronized (Logger.class) {
            return this.writeToLogFile(context, rootDirectory, subDirectory, filename, text, filename.equals(mFileName));
        }
    }

    /**
     * Returns null when the file cannot be opened or written, which write treats as failure and
     * buffers the line.
     */
    public File writeToLogFile(Context context, String rootDirectory, String subDirectory, String filename, String text, boolean append) {
        File file;
        synchronized (Logger.class) {
            try {
                file = getLogFile(context, rootDirectory, subDirectory, filename);
                try (FileWriter logWriter = new FileWriter(file, append)) {
                    logWriter.append(text);
                    logWriter.flush();
                    logWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    /**
     * Creates the root and sub directories under getFilesDir as needed, then returns the file path
     * without creating the file.
     */
    public static File getLogFile(Context context, String rootDirectory, String subDirectory, String fileName) {
        File logDirectory = new File(context.getFilesDir(), rootDirectory);
        if (!logDirectory.exists()) {
            logDirectory.mkdirs();
        }

        logDirectory = new File(logDirectory, subDirectory);
        if (!logDirectory.exists()) {
            logDirectory.mkdirs();
        }

        return new File(logDirectory, fileName);
    }

    /**
     * Reapplies the current default zone to both formats and resets the file name, so the next
     * file name shows the new zone.
     */
    public static synchronized void updateTimeZoneDateFormat() {
        sFileDateFormat.setTimeZone(TimeZone.getDefault());
        sLogDateFormat.setTimeZone(TimeZone.getDefault());
        Logger.getInstance().resetLog();
    }


    /**
     * Only clears the name; the file in use is left as it is, and the next write picks a new name.
     */
    public void resetLog() {
        synchronized (Logger.class) {
            mCurrentFileName = null;
        }
    }

    /**
     * Bytes use the platform default charset and are decoded again with it when flushed to the
     * file.
     */
    private byte[] getLogBuffer() {
        return mStringWriter.toString().getBytes();
    }

    public String getRootDirectory() {
        return mRootDirectory;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Optional mirror of enabled messages; the ints it returns are ignored.
     */
    public interface ILogger {
        int v(String tag, String msg);

        int d(String tag, String msg);

        int d(String tag, String msg, Throwable tr);

        int i(String tag, String msg);

        int w(String tag, String msg);

        int w(String tag, String msg, Throwable tr);

        int e(String tag, String msg);

        int e(String tag, String msg, Throwable tr);
    }

    /**
     * onCreate fires after a successful write to a name different from the last one; onFilledUp
     * fires after a size rollover.
     */
    public interface LogListener {
        void onCreate();

        void onFilledUp();
    }

    public String getCurrentFileName() {
        synchronized (Logger.class) {
            return mCurrentFileName;
        }
    }
}
