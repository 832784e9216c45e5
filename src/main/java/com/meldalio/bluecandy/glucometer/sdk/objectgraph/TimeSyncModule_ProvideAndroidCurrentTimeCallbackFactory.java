/*
 * Wraps TimeSyncModule.provideAndroidCurrentTimeCallback so DaggerBlueCandyComponent can build an
 * AndroidCurrentTimeCallback from a module and a payload factory, calling the static method
 * directly.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeCallback;
import com.meldalio.bluecandy.android.timesync.CurrentDateTimePayloadFactory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TimeSyncModule_ProvideAndroidCurrentTimeCallbackFactory implements Provider<AndroidCurrentTimeCallback> {
  @Override
  public AndroidCurrentTimeCallback get() {
    return provideAndroidCurrentTimeCallback(null, null);
  }

  public static AndroidCurrentTimeCallback provideAndroidCurrentTimeCallback(
      TimeSyncModule timeSyncModule, CurrentDateTimePayloadFactory currentDateTimePayloadFactory) {
    // A null result from the module becomes a NullPointerException here; the payload factory
    // argument is passed through unchanged.
    return Preconditions.checkNotNullFromProvides(timeSyncModule.provideAndroidCurrentTimeCallback(currentDateTimePayloadFactory));
  }
}
