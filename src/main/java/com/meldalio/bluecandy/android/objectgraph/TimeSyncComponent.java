/*
 * Contract for filling in an already-built AndroidCurrentTimeService's dependencies; callers hand
 * the instance to inject.
 */
package com.meldalio.bluecandy.android.objectgraph;

import android.annotation.SuppressLint;

import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeService;

public interface TimeSyncComponent {

    void inject(@SuppressLint("UnknownNullness") AndroidCurrentTimeService currentTimeService);
}
