package com.ixtaren.internal.pilgrim;

import pilgrim.sdk.core.data.db.StopRegionStore;

/**
 * What the SDK's logger needs of its services.
 */
public interface ServicesHolder {
    StopRegionStore database();

    ConfigChangeDetector settings();

    PilgrimPreferences sdkPreferences();
}
