/*
 * Holds one process-wide TimeSyncComponent in an enum singleton; setTimeSyncComponent must run
 * first, since getTimeSyncComponent throws IllegalStateException while the field is null.
 */
package com.meldalio.bluecandy.android.objectgraph;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

public enum Injector {
    INSTANCE;

    private TimeSyncComponent timeSyncComponent;

    @NonNull
    public TimeSyncComponent getTimeSyncComponent() {
        if (timeSyncComponent == null) {
            throw new IllegalStateException("timeSyncComponent not initialized");
        }
        return timeSyncComponent;
    }

    /**
     * Passing null clears the component, so later gets throw again.
     */
    public void setTimeSyncComponent(@SuppressLint("UnknownNullness") TimeSyncComponent timeSyncComponent) {
        this.timeSyncComponent = timeSyncComponent;
    }
}
