/*
 * Extracts one localization JSON file for the current content type and language from a zip in the
 * app's "localization" assets folder and returns its text. loadDictionaryFile drives the steps:
 * find the first zip in that folder, scan its entries for the expected name, write the match into
 * a scratch directory under the app's files dir, read it, then delete the directory. When nothing
 * is extracted the result is the text "{}".
 */
package com.evvolor.core.dictionary;

import android.content.Context;
import android.content.res.AssetManager;

import com.evvolor.core.AppLanguage;
import com.evvolor.core.utils.Utils;
import com.evvolor.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    public static String loadDictionaryFile(Context context) {
        String dictionary = null;
        File f = unzipLocalizationFromAssets(context);
        if (f != null && f.exists()) {
            dictionary = Utils.readFromFile(f);
            // The scratch copy is removed right after reading, so the next call's createNewFile
            // finds no leftover file.
            deleteUnzipedLocalization(context);
            if (dictionary.isEmpty()) {
                Logger.w("Decompress", "missing embedded localization " + getEmbeddedLocalizationName());
            }
        } else {
            Logger.w("Decompress", "missing embedded language " + getEmbeddedLocalizationName());
            dictionary = "{}";
        }

        return dictionary;
    }

    private static File unzipLocalizationFromAssets(Context context) {
        String zipPath = "localization";
        // Takes whichever name the asset listing returns first, so the folder is expected to hold
        // a single zip; a failed open yields null and loadDictionaryFile falls back.
        String localizationFile = getLocalizationZipFile(context, zipPath);
        AssetManager assetManager = context.getAssets();
        InputStream is;
        try {
            is = assetManager.open(zipPath + "/" + localizationFile);
        } catch (IOException e) {
            Logger.e("Decompress", "failed to read from assets", e);
            return null;
        }

        return unzipLocalization(context, is);
    }

    private static File unzipLocalization(Context context, InputStream is) {
        File localization = null;
        // A 10 KiB buffer, reused for every read of the entry's bytes.
        byte[] buffer = new byte[1024 * 10];

        try {
            String localizationFileName = getEmbeddedLocalizationName();
            ZipInputStream zin = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                String fileName = ze.getName();
                Logger.v("Decompress", "Check Unzipping " + fileName);
                // This is a substring match, so an entry stored under a folder inside the archive
                // still matches; only the first matching entry is written, flattened to the bare
                // file name.
                if (fileName.contains(localizationFileName)) {
                    Logger.v("Decompress", "Unzipping " + fileName);
                    File entryFile = new File(allLocalization(context), localizationFileName);
                    // createNewFile returns false when the file already exists, so such an entry
                    // is skipped and the scan goes on with later entries.
                    if (!entryFile.createNewFile()) {
                        Logger.w("Decompress", "Failed to create file " + entryFile.getName());
                        continue;
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(entryFile);

                    int len;
                    while ((len = zin.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }

                    zin.closeEntry();
                    fileOutputStream.close();
                    localization = entryFile;
                    break;
                }
            }

            zin.close();
        } catch (IOException e) {
            Logger.e("Decompress", "unzip failed", e);
            e.printStackTrace();
        }

        // This is null when no entry matched or an I/O error occurred.
        return localization;
    }

    /**
     * Returns the first name listed in the folder, or null when the folder is empty or cannot be
     * listed.
     */
    private static String getLocalizationZipFile(Context context, String path) {
        AssetManager am = context.getAssets();
        try {
            String[] list = am.list(path);
            if (list == null || list.length <= 0) {
                return null;
            }

            return list[0];
        } catch (IOException e) {
            return null;
        }
    }

    private static void deleteUnzipedLocalization(Context context) {
        Utils.deleteRecursive(allLocalization(context));
    }

    private static File allLocalization(Context context) {
        File allLocalization = new File(
                context.getFilesDir().getAbsolutePath() + File.separator + "all_localization");
        // The directory is created on every call so the extraction target exists;
        // deleteUnzipedLocalization removes the whole directory afterwards.
        allLocalization.mkdirs();

        return allLocalization;
    }

    /**
     * Builds the entry name from a fixed prefix, a suffix chosen by content type, the language's
     * dictionary suffix and ".json"; e.g. with bootstrap on, content type 0 and GERMAN it gives
     * "localizationFileBootstrapDe.json", and with HEBREW, whose suffix is empty,
     * "localizationFileBootstrap.json".
     */
    private static String getEmbeddedLocalizationName() {
        String localizationFile;
        // Without bootstrap the name comes from setEmbeddedLocalizationName, which defaults to
        // Evvolor. Content type 0 is the bootstrap content, and unknown types fall back to
        // Evvolor.
        if (!Dictionary.isHasBootstrap()) {
            localizationFile = "localizationFile" + Dictionary.getEmbeddedLocalizationName();
        } else {
            // content type selects the flavor's embedded localization file
            switch (Dictionary.getContentType()) {
                case 1:
                    localizationFile = "localizationFile" + "Evvolor";
                    break;
                case 2:
                    localizationFile = "localizationFile" + "GetUp";
                    break;
                case 3:
                    localizationFile = "localizationFile" + "Glucoless";
                    break;
                case 4:
                    localizationFile = "localizationFile" + "ReacT2D";
                    break;
                case 6:
                    localizationFile = "localizationFile" +"HealthClick";
                    break;
                case 12:
                    localizationFile = "localizationFile" + "MyFreeStyle";
                    break;
                case 8:
                    localizationFile = "localizationFile" + "NovoCare";
                    break;
                case 5:
                    localizationFile = "localizationFile" + "ShapeUp";
                    break;
                case 7:
                    localizationFile = "localizationFile" + "IconCoach";
                    break;
                case 0:
                    localizationFile = "localizationFile" + "Bootstrap";
                    break;
                default:
                    localizationFile = "localizationFile" + "Evvolor";
                    break;
            }
        }

        localizationFile += AppLanguage.getLanguage().getDictionarySuffix() + ".json";
        return localizationFile;
    }
}
