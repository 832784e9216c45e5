/*
 * Builds server path pieces: a health-conditions path ending in the app type, plus a language
 * suffix picked from the current app language and a consent suffix.
 */
package com.evvolor.app.api;

import com.evvolor.core.AppLanguage;
import com.evvolor.core.Core;

abstract public class BaseApi {
    /**
     * Read once, when the class is first initialised, so a later change of app type is not
     * reflected in this constant.
     */
    public static final String HEALTH_CONDITIONS = "auth/v-2/health-conditions/store/" + Core.getInstance().getAppType();

    public static String getSuffixLanguageUrl() {
        switch (AppLanguage.getLanguage()) {
            // Both Hebrew variants share "he/"; any language not listed falls through to "en/".
            case HEBREW_MALE:
            case HEBREW_FEMALE:
                return "he/";
            case PORTUGUESE:
                return "pt/";
            case GERMAN:
                return "ge/";
            default:
                return "en/";
        }
    }

    public static String getSuffixConsentID() {
        return "0";
    }
}
