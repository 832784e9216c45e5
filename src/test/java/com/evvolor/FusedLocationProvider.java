package com.evvolor;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host model (robolectric.properties): Play services' fused location provider, which Robolectric
 * lacks. The fused client's last location is the newest last known location of Android's
 * LocationManager, as a device's provider fuses it from GPS and network fixes.
 */
@Implements(className = "com.google.android.gms.internal.location.zzbp")
public class FusedLocationProvider {

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location last = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
        }
        return Tasks.forResult(last);
    }
}
