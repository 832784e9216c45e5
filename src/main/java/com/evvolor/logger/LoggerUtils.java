/*
 * Deletes stale log files from the logger's directory. deleteOldLogFiles skips the file the logger
 * is currently naming and deletes others whose last change is more than the given number of whole
 * days before now. getLogDirectory only resolves paths and returns null when either level is
 * missing.
 */
package com.evvolor.logger;

import android.content.Context;

import java.io.File;
import java.util.Date;

public class LoggerUtils {

    public static void deleteOldLogFiles(Context context, String rootDirectory, final String subDirectory, int days, Date now) {
        File logDirectory = getLogDirectory(context, rootDirectory, subDirectory);

        meetLogsDirectoryCriteria:
        {
            if (logDirectory == null) {
                break meetLogsDirectoryCriteria;
            }

            File[] files = logDirectory.listFiles();

            if ((files != null)) {
                for (File file : files) {
                    // When called from Logger.write just after resetLog, the current name is null,
                    // so no file is skipped by name.
                    if (!file.getName().equals(Logger.getInstance().getCurrentFileName())) {
                        long lastModified = file.lastModified();
                        long kSecondsPerDay = 86400;
                        // Whole days, truncated: with days 3, a file 3.9 days old gives 3 and
                        // stays, while 4.0 gives 4 and is deleted; future timestamps give
                        // negatives and stay.
                        int daysFromNow = (int) ((now.getTime() - lastModified) / (1000 * kSecondsPerDay));

                        if (daysFromNow > days)
                            file.delete();
                    }
                }
            }
        }
    }

    /**
     * Never creates directories, unlike Logger.getLogFile.
     */
    public static File getLogDirectory(Context context, String rootDirectory, String subDirectory) {
        File logDirectory = new File(context.getFilesDir(), rootDirectory);
        if (!logDirectory.exists()) {
            return null;
        }
        logDirectory = new File(logDirectory, subDirectory);
        if (!logDirectory.exists()) {
            return null;
        }
        return logDirectory;
    }
}
