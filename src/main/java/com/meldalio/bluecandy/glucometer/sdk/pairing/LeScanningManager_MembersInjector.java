/*
 * Assigns LeScanningManager's leScanner and dispatcherProvider fields directly, one static method
 * per field, each storing its argument on the given instance.
 */
package com.meldalio.bluecandy.glucometer.sdk.pairing;

import com.meldalio.async.coroutine.DispatcherProvider;
import com.meldalio.bluecandy.core.scanning.LeScanner;

public final class LeScanningManager_MembersInjector {
  public static void injectLeScanner(LeScanningManager instance, LeScanner leScanner) {
    instance.leScanner = leScanner;
  }

  public static void injectDispatcherProvider(LeScanningManager instance,
      DispatcherProvider dispatcherProvider) {
    instance.dispatcherProvider = dispatcherProvider;
  }
}
