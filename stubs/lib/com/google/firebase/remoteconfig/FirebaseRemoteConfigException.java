package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's error, with its code. */
public class FirebaseRemoteConfigException extends Exception {
    private final int code;

    public FirebaseRemoteConfigException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
