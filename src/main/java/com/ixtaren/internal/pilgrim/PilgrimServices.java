/*
 * Lists the shared services an implementation must supply. It then adds default getters that
 * forward to them, so code can ask for a service under any of several names and get the same
 * object. Three getters do not come from the implementation: the location fetcher, the speed
 * strategy provider and the date-time helper are fixed singletons.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import app.log.PilgrimLogger2;
import app.sdk.model.PilgrimSdkOptions;
import app.visit.notify.NotificationConfigHandler;
import app.visit.notify.VisitListener;
import com.ixtaren.internal.network.ApiClient;
import com.ixtaren.internal.network.NetworkClient;
import com.ixtaren.internal.network.motion.MotionLogRepository;
import com.ixtaren.internal.stopdetection.SpeedStrategyProvider;
import com.ixtaren.internal.util.DateTimeUtils;
import com.ixtaren.internal.util.LocationFetcher;
import com.ixtaren.pilgrim.PilgrimErrorReporter;

import pilgrim.sdk.core.data.db.StopRegionStore;

/**
 * The services the SDK's parts share. The getters are other names of the same services.
 */
public interface PilgrimServices extends ServicesHolder {
    Context appContext();

    PilgrimLogger2 logger();

    PilgrimErrorReporter errorReporter();

    PilgrimPreferences preferences();

    ConfigChangeDetector configChangeDetector();

    ApiClient apiClient();

    NetworkClient networkClient();

    StopRegionStore stopRegionStore();

    PilgrimSdkOptions sdkOptions();

    VisitListener visitListener();

    NotificationConfigHandler notificationConfigHandler();

    MotionLogRepository motionLogRepository();

    VisitDetails visitDetails();

    /**
     * Each default forwards to an abstract getter, so an implementation supplies only the abstract
     * ones and every alias agrees with them.
     */
    default Context context() { return appContext(); }

    default PilgrimLogger2 getLogger() { return logger(); }

    default PilgrimErrorReporter exceptionReporter() { return errorReporter(); }

    default PilgrimErrorReporter getErrorReporter() { return errorReporter(); }

    default PilgrimErrorReporter getCrashReporter() { return errorReporter(); }

    default PilgrimPreferences getPreferences() { return preferences(); }

    @Override
    default PilgrimPreferences sdkPreferences() { return preferences(); }

    default ConfigChangeDetector config() { return configChangeDetector(); }

    @Override
    default ConfigChangeDetector settings() { return configChangeDetector(); }

    default ConfigChangeDetector getSettings() { return configChangeDetector(); }

    default ConfigChangeDetector getConfigChangeDetector() { return configChangeDetector(); }

    default ApiClient getApiClient() { return apiClient(); }

    default ApiClient getApi() { return apiClient(); }

    default ApiClient userStates() { return apiClient(); }

    default NetworkClient getNetworkClient() { return networkClient(); }

    /**
     * Returns the network client, where response interceptors are registered.
     */
    default NetworkClient getResponseInterceptors() { return networkClient(); }

    @Override
    default StopRegionStore database() { return stopRegionStore(); }

    default StopRegionStore getDatabase() { return stopRegionStore(); }

    /**
     * Both this and getComponents return the SDK options.
     */
    default PilgrimSdkOptions userState() { return sdkOptions(); }

    default PilgrimSdkOptions getComponents() { return sdkOptions(); }

    default NotificationConfigHandler getNotificationConfigHandler() { return notificationConfigHandler(); }

    /**
     * Not taken from the implementation: always the shared INSTANCE, whatever the implementing
     * class holds.
     */
    default LocationFetcher locationFetcher() { return LocationFetcher.INSTANCE; }

    default SpeedStrategyProvider speedStrategyProvider() { return SpeedStrategyProvider.INSTANCE; }

    default DateTimeUtils dateTimeUtils() { return DateTimeUtils.INSTANCE; }
}
