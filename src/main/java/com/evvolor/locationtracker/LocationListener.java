/*
 * Callback contract through which the location tracker reports missing permissions, failed
 * requests and received locations.
 */
package com.evvolor.locationtracker;

import android.location.Location;

public interface LocationListener {
    void onMissingLocationPermission();

    void onConnectionFailed(int status);

    void onLocationReceived(Location location, long lastUpdateTime);
}
