/*
 * Builds TimeSyncManager objects from a Context supplied by a Provider.
 */
package com.meldalio.bluecandy.glucometer.sdk;

import android.content.Context;

import javax.inject.Provider;

public final class TimeSyncManager_Factory implements Provider<TimeSyncManager> {
  private final Provider<Context> contextProvider;

  public TimeSyncManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TimeSyncManager get() {
    // The Context is fetched from contextProvider on every call, and newInstance always constructs
    // a fresh manager, so this factory caches nothing.
    return newInstance(contextProvider.get());
  }

  public static TimeSyncManager_Factory create(Provider<Context> contextProvider) {
    return new TimeSyncManager_Factory(contextProvider);
  }

  public static TimeSyncManager newInstance(Context context) {
    return new TimeSyncManager(context);
  }
}
