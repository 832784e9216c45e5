package com.evvolor.core.utils;

import com.evvolor.core.dictionary.Dictionary;

public class UIUtils {

    /**
     * The general technical error text with the no-internet code 7008, the app name and the support
     * e-mail filled in.
     */
    public static String getNoInternetMessage(String appName, String supportEmail) {
        return Dictionary.get("Error_general_technical").replace("[Error_code]", "7008")
                .replace("[app_name]", appName)
                .replace("[support_email]", supportEmail);
    }
}
