// Stand-in for the BuildConfig class that the Android build writes from the manifest.
package com.abbott.adc.freestyle.mfs.us;

public final class BuildConfig {
    public static final String VERSION_NAME = "122.100.406";
}
