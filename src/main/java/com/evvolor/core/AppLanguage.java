/*
 * Picks the app language once, when the class first loads, and keeps it in a static field that
 * setLanguage can later replace. The order is a non-empty force_language resource, then the
 * LANGUAGE preference, then a non-empty start_language resource. Failing those, the device
 * language resource is used, but only if it appears in supported_languages; otherwise English.
 * Core.getInstance().context must be set before this class is first touched, because the static
 * block reads resources and preferences through it.
 */
package com.evvolor.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvolor.core.dictionary.Dictionary;
import com.evvolor.logger.Logger;

public class AppLanguage {
    /**
     * Public and mutable. setLanguage overwrites it in memory only and writes nothing to
     * preferences.
     */
    public static Dictionary.Language sLanguage;

    private static Dictionary.Language getSupportedLanguage(String language) {
        boolean isLanguageSupported = false;
        // The scan uses exact, case-sensitive equals, so "english" does not match "English" and
        // falls back to ENGLISH.
        String [] supportedLanguages = Core.getInstance().context.getResources().getStringArray(R.array.supported_languages);

        for(String supportedLanguage : supportedLanguages) {
            if (supportedLanguage.equals(language)) {
                isLanguageSupported = true;
                break;
            }
        }

        if (isLanguageSupported)
            return strToLanguage(language);
        else
            return Dictionary.Language.ENGLISH;
    }

    private static Dictionary.Language strToLanguage(String language) {
        Dictionary.Language retLanguage;

        // Only "Hebrew", "Dutch" and "English" are recognised, and Hebrew maps to HEBREW_MALE. Any
        // other string, for example "French", goes to the default branch and gives ENGLISH.
        switch (language) {
            case "Hebrew":
                retLanguage = Dictionary.Language.HEBREW_MALE;
                break;
            case "Dutch":
                retLanguage = Dictionary.Language.Dutch;
                break;
            case "English":
            default:
                retLanguage = Dictionary.Language.ENGLISH;
        }

        return retLanguage;
    }

    static {
        Logger.d("AppLanguage", "In Core SDK, check start");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Core.getInstance().context);
        String sharedPrefLanguage = sharedPref.getString("LANGUAGE", null);
        String forceLanguage = Core.getInstance().context.getResources().getString(R.string.force_language);
        String startLanguage = Core.getInstance().context.getResources().getString(R.string.start_language);

        if (!forceLanguage.isEmpty()) {
            sLanguage = strToLanguage(forceLanguage);
            Logger.d("AppLanguage", "In Core SDK, language static() forceLanguage set to: " + sLanguage);
        } else if (sharedPrefLanguage != null) {
            // valueOf expects the enum constant's own name (for example "ENGLISH"), not the
            // display names strToLanguage takes. A stored value that matches no constant throws
            // IllegalArgumentException while the class is being initialised.
            sLanguage = Dictionary.Language.valueOf(sharedPrefLanguage);
            Logger.d("AppLanguage", "In Core SDK, language static() sharedPrefLanguage set to: " + sLanguage);
        } else if(!startLanguage.isEmpty()) {
            sLanguage = strToLanguage(startLanguage);
            Logger.d("AppLanguage", "In Core SDK, language static() startLanguage set to: " + sLanguage);
        } else {
            String deviceLanguage = Core.getInstance().context.getResources().getString(R.string.language);
            sLanguage = getSupportedLanguage(deviceLanguage);
            Logger.d("AppLanguage", "In Core SDK, language static() deviceLanguage set to: " + sLanguage);
        }
    }

    public static Dictionary.Language getLanguage() {
        Logger.d("AppLanguage", "In Core SDK, language getLanguage() return: " + sLanguage.getDictionarySuffix() + " ," + sLanguage.getId());
        return sLanguage;
    }

    public static void setLanguage(Dictionary.Language language) {
        Logger.d("AppLanguage", "In Core SDK, language setLanguage() set to: " + language.getDictionarySuffix() + " ," + language.getId());
        sLanguage = language;
    }
}
