/*
 * Wraps TimeSyncModule.provideCurrentTime, passing in the TimerFactory the component supplies.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.async.rx.TimerFactory;
import com.meldalio.bluecandy.android.timesync.CurrentTimeService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TimeSyncModule_ProvideCurrentTimeFactory implements Provider<CurrentTimeService> {
  @Override
  public CurrentTimeService get() {
    return provideCurrentTime(null, null);
  }

  public static CurrentTimeService provideCurrentTime(TimeSyncModule timeSyncModule,
      TimerFactory timerFactory) {
    // A null result from the module raises a NullPointerException; the component passes a
    // TimerFactory from a fresh timerFactory() call each time.
    return Preconditions.checkNotNullFromProvides(timeSyncModule.provideCurrentTime(timerFactory));
  }
}
