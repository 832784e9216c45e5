/*
 * Builds an HTTP Basic Authorization header from a user name and password joined out of Secret's
 * fragments; generateKey appends the device's Settings.Secure ANDROID_ID to that header.
 */
package com.evvolor.core.utils.encryption;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

/**
 * General class to provide login credentials
 */

public class Password {
    private static final String USER_NAME_API = Secret.getEnd().toLowerCase() + Secret.s() + "ti" + Secret.e();
    private static final String PASSWORD_API = Secret.rotate(Secret.getStart()) + Secret.getMid() + Secret.getEnd();

    public static String getB64Auth() {
        String source = USER_NAME_API + ":" + PASSWORD_API;
        // NO_WRAP keeps the Base64 text on one line, as a header value needs.
        return "Basic " + Base64.encodeToString(source.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
    }

    public static String generateKey(Context context) {
        return getB64Auth() + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
