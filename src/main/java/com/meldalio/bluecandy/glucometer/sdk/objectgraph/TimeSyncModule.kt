/*
 * Builds the time-sync objects on demand: a payload factory, a callback that wraps a given payload
 * factory, and a current-time service driven by a timer factory. Each call constructs a new
 * instance.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph

import com.meldalio.async.rx.TimerFactory
import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeCallback
import com.meldalio.bluecandy.android.timesync.CurrentDateTimePayloadFactory
import com.meldalio.bluecandy.android.timesync.CurrentTimeService

class TimeSyncModule {

    fun provideAndroidCurrentTimeCallback(currentDateTimePayloadFactory: CurrentDateTimePayloadFactory) =
        AndroidCurrentTimeCallback(currentDateTimePayloadFactory)

    fun provideCurrentDateTimePayloadFactory() = CurrentDateTimePayloadFactory()

    fun provideCurrentTime(
        timerFactory: TimerFactory
    ) = CurrentTimeService(timerFactory)
}
