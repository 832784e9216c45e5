package cn.galvilio.icdevicemanager.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One work thread runs the BLE callbacks, the workers and the timers, one task at a time.
 */
public class ICThreadManager {
    private static ICThreadManager instance = null;
    private final Handler workHandler;

    public interface ICThreadTask {
        void onRun();
    }

    private ICThreadManager() {
        HandlerThread thread = new HandlerThread("ICDeviceManager");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public static synchronized ICThreadManager shared() {
        if (instance == null) {
            instance = new ICThreadManager();
        }
        return instance;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public void runOnWorkThread(final ICThreadTask task) {
        workHandler.post(task::onRun);
    }
}
