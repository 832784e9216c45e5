package com.evvolor;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host model (robolectric.properties, with rx.internal.util instrumented): RxJava 1 asks Android's
 * version through the system class loader, where Build can't start outside Robolectric's sandbox;
 * here it is told the sandbox's version, as on a device.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class RxAndroidVersion {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
