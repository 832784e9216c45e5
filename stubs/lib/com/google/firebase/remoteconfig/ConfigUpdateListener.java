package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's update listener. */
public interface ConfigUpdateListener {
    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
