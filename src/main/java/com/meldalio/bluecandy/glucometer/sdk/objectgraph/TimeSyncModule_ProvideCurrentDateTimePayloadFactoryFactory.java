/*
 * Exposes TimeSyncModule.provideCurrentDateTimePayloadFactory through a static method that the
 * component calls each time it builds a callback.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.bluecandy.android.timesync.CurrentDateTimePayloadFactory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TimeSyncModule_ProvideCurrentDateTimePayloadFactoryFactory implements Provider<CurrentDateTimePayloadFactory> {
  @Override
  public CurrentDateTimePayloadFactory get() {
    return provideCurrentDateTimePayloadFactory(null);
  }

  public static CurrentDateTimePayloadFactory provideCurrentDateTimePayloadFactory(
      TimeSyncModule timeSyncModule) {
    // A null result from the module raises a NullPointerException, so callers always receive a
    // payload factory.
    return Preconditions.checkNotNullFromProvides(timeSyncModule.provideCurrentDateTimePayloadFactory());
  }
}
