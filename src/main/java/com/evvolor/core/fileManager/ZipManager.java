package com.evvolor.core.fileManager;

import android.util.Log;

import com.evvolor.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

public class ZipManager {

    // Size of Buffer
    private static int BUFFER = 512 * 1024;

    /**
     * Adds each file as a flat entry named by its last path segment. Any .zip in the list,
     * including earlier archives, is deleted instead. With onlyMoveAndZipOlder the logger's
     * current file is left out. Exceptions are only printed.
     */
    public static void zip(File[] files, String zipFile, boolean onlyMoveAndZipOlder)
    {
        try  {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for(int i = 0; i < files.length; i++) {
                Log.v("Compress", "Adding: " + files[i]);
                String unmodifiedFilePath = files[i].getAbsolutePath();
                if(FilenameUtils.isExtension(files[i].getName(), "zip"))
                {
                    files[i].delete();
                    continue;
                }
                if(onlyMoveAndZipOlder && files[i].getName().equals(Logger.getInstance().getCurrentFileName()))
                    continue;
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                // getting file name from path
                String relativePath = unmodifiedFilePath.substring(unmodifiedFilePath.lastIndexOf("/") + 1);
                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();

            }

            // Closing finishes the archive's central directory.
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

}
