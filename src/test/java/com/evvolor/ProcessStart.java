package com.evvolor;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.evvolor.bgmconnection.BgmControllerNew;
import com.evvolor.core.ApplicationLifecycleManager;
import com.evvolor.notifications.db.NotificationsDatabase;
import com.evvolor.wakeuptimes.db.WakeUpDB;
import com.segment.analytics.Analytics;

import java.util.List;

/**
 * Host model (robolectric.properties): each test starts the app as Android starts a new process. The
 * content providers that the manifest declares (androidx.startup's initializers among them) are
 * created before Application.onCreate, which Robolectric doesn't do, and what an earlier start left in
 * the libraries' static state (Robolectric keeps it between tests) is gone: the startup initializers
 * that ran, the WorkManager, the analytics clients, the glucometer controller, the activities
 * counted as shown and the notification and wake-up databases. Libraries that ask the VM's name to
 * know they run on Android (Retrofit answers on the main thread there) are told so, and the device
 * has its id.
 */
@Implements(android.app.Instrumentation.class)
public class ProcessStart extends ShadowInstrumentation {

    @Implementation
    @SuppressWarnings("unchecked")
    protected void callApplicationOnCreate(Application app) throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.<List<String>>getStaticField(Analytics.class, "INSTANCES").clear();
        ReflectionHelpers.setStaticField(BgmControllerNew.class, "INSTANCE", null);
        for (String count : new String[] {"liveActivityCount", "visibleActivityCount", "foregroundActivityCount"}) {
            ReflectionHelpers.setStaticField(ApplicationLifecycleManager.class, count, 0);
        }
        ReflectionHelpers.setStaticField(ApplicationLifecycleManager.class, "appInForeground", false);
        ReflectionHelpers.setStaticField(NotificationsDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(WakeUpDB.class, "INSTANCE", null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9d3b7e41");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }
        app.onCreate();
    }
}
