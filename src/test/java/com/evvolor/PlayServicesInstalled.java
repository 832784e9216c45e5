package com.evvolor;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host model (robolectric.properties, with com.google.android.gms.common instrumented): a phone with
 * Google Play services installed. Robolectric installs no Play services package, and the library
 * accepts one only when it carries Google's signature, so the availability check is answered as on
 * such a phone.
 */
@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight")
public class PlayServicesInstalled {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0; // ConnectionResult.SUCCESS
    }
}
