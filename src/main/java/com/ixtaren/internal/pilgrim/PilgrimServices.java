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
 * The services the SDK's parts share. The short names and getters are other names of the same
 * services.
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

    default Context context() { return appContext(); }

    default PilgrimLogger2 b() { return logger(); }

    default PilgrimLogger2 getLogger() { return logger(); }

    default PilgrimErrorReporter n() { return errorReporter(); }

    default PilgrimErrorReporter exceptionReporter() { return errorReporter(); }

    default PilgrimErrorReporter getErrorReporter() { return errorReporter(); }

    default PilgrimErrorReporter getCrashReporter() { return errorReporter(); }

    default PilgrimPreferences c() { return preferences(); }

    default PilgrimPreferences getPreferences() { return preferences(); }

    @Override
    default PilgrimPreferences sdkPreferences() { return preferences(); }

    default ConfigChangeDetector f() { return configChangeDetector(); }

    default ConfigChangeDetector config() { return configChangeDetector(); }

    @Override
    default ConfigChangeDetector settings() { return configChangeDetector(); }

    default ConfigChangeDetector getSettings() { return configChangeDetector(); }

    default ConfigChangeDetector getConfigChangeDetector() { return configChangeDetector(); }

    default ApiClient h() { return apiClient(); }

    default ApiClient getApiClient() { return apiClient(); }

    default ApiClient getApi() { return apiClient(); }

    default ApiClient userStates() { return apiClient(); }

    default NetworkClient getNetworkClient() { return networkClient(); }

    default NetworkClient getResponseInterceptors() { return networkClient(); }

    default StopRegionStore e() { return stopRegionStore(); }

    @Override
    default StopRegionStore database() { return stopRegionStore(); }

    default StopRegionStore getDatabase() { return stopRegionStore(); }

    default PilgrimSdkOptions o() { return sdkOptions(); }

    default PilgrimSdkOptions userState() { return sdkOptions(); }

    default PilgrimSdkOptions getComponents() { return sdkOptions(); }

    default VisitListener k() { return visitListener(); }

    default NotificationConfigHandler getNotificationConfigHandler() { return notificationConfigHandler(); }

    default MotionLogRepository q() { return motionLogRepository(); }

    default LocationFetcher j() { return LocationFetcher.INSTANCE; }

    default SpeedStrategyProvider l() { return SpeedStrategyProvider.INSTANCE; }

    default DateTimeUtils d() { return DateTimeUtils.INSTANCE; }
}
