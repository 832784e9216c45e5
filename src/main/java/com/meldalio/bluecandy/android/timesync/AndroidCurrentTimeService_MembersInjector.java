/*
 * Static setters that write dependencies straight into four fields of an existing
 * AndroidCurrentTimeService. Each method assigns one field with no null check and returns, so the
 * caller picks which fields to set and in what order, and the fields must be accessible from this
 * package.
 */
package com.meldalio.bluecandy.android.timesync;

import com.meldalio.async.rx.SchedulerProvider;
import com.meldalio.async.rx.TimerFactory;

public final class AndroidCurrentTimeService_MembersInjector {
  public static void injectCallbackAndroid(AndroidCurrentTimeService instance,
      AndroidCurrentTimeCallback callbackAndroid) {
    instance.callbackAndroid = callbackAndroid;
  }

  public static void injectSchedulerProvider(AndroidCurrentTimeService instance,
      SchedulerProvider schedulerProvider) {
    instance.schedulerProvider = schedulerProvider;
  }

  public static void injectTimerFactory(AndroidCurrentTimeService instance,
      TimerFactory timerFactory) {
    instance.timerFactory = timerFactory;
  }

  public static void injectLogic(AndroidCurrentTimeService instance, CurrentTimeService logic) {
    instance.logic = logic;
  }
}
