/*
 * Creates HealthDataClient instances bound to a provider app through a package name and bind
 * action, either fixed or given by the caller. The getClient overload that takes only a context
 * requires a Samsung manufacturer and Android O (SDK 26) or later. These are the same two checks
 * that isHealthDataApiSupported combines, so callers can test that method first to avoid the
 * exceptions.
 */
package com.google.android.libraries.healthdata;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.HealthDataClientImpl;
import com.google.android.libraries.healthdata.internal.HealthDataProvider;
import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Ascii;

@Deprecated
public final class HealthDataService {

  /** Returns {@code true} if health data api is supported on the device. */
  public static boolean isHealthDataApiSupported() {
    return isSamsungDevice() && isSdkVersionSupported();
  }

  /**
   * Returns the health data client.
   *
   * @throws IllegalStateException if Samsung provider is not available.
   */
  @NonNull
  public static HealthDataClient getClient(@NonNull Context context) {
    // The manufacturer check runs first, so a non-Samsung device on an old SDK gets this message.
    // MANUFACTURER SAMSUNG on SDK 25 passes here and fails at the SDK check below.
    if (!isSamsungDevice()) {
      throw new IllegalStateException("Samsung provider not available on non samsung devices");
    }
    if (!isSdkVersionSupported()) {
      throw new IllegalStateException(
          "Samsung provider not available on Android SDK version below 26.");
    }
    HealthDataProvider provider =
        new HealthDataProvider(
            "Samsung",
            "com.samsung.android.service.health",
            "com.samsung.android.service.health.data.hsp.BIND");
    return new HealthDataClientImpl(context, provider);
  }

  /** Returns the health client for the given provider. */
  @NonNull
  public static HealthDataClient getClient(
      @NonNull Context context,
      @NonNull String providerName,
      @NonNull String providerPackage,
      @NonNull String bindAction) {
    // This overload skips the manufacturer and SDK checks and checks only the package; the name
    // and bind action pass through as given.
    Preconditions.checkArgument(!providerPackage.isEmpty());
    HealthDataProvider provider = new HealthDataProvider(providerName, providerPackage, bindAction);
    return new HealthDataClientImpl(context, provider);
  }

  private HealthDataService() {}

  private static boolean isSamsungDevice() {
    // Uses an ASCII case-insensitive comparison, so samsung, Samsung and SAMSUNG all match.
    return Ascii.equalsIgnoreCase(Build.MANUFACTURER, "samsung");
  }

  private static boolean isSdkVersionSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }
}
