package com.evvolor;

import android.Manifest;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Host model (robolectric.properties): Android grants the normal permissions that the manifest
 * declares when the app is installed, before it starts; Robolectric grants none.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class InstallTimePermissions extends ShadowContextImpl {
    private static final List<String> NORMAL = Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

    @Implementation
    @Override
    protected int checkCallingOrSelfPermission(String permission) {
        return NORMAL.contains(permission) ? PackageManager.PERMISSION_GRANTED : super.checkCallingOrSelfPermission(permission);
    }
}
