/*
 * Process-wide holder of the application Context and of the fixed list of GATT service UUIDs that
 * the supported devices advertise. The context stays null until setContext is called.
 */
package cn.galvilio.icdevicemanager.common;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the application context and the GATT services of the supported devices.
 */
public class ICConfigManager {
    private static ICConfigManager instance = null;
    private Context context;

    public static synchronized ICConfigManager shared() {
        if (instance == null) {
            instance = new ICConfigManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds a new list of the same four UUID strings on every call. Arrays.asList makes it
     * fixed-size, so add or remove throws UnsupportedOperationException.
     */
    public List<String> getServices() {
        return Arrays.asList("0000FFB0-0000-1000-8000-00805F9B34FB", "0000FEB0-0000-1000-8000-00805F9B34FB",
                "0783B03E-8535-B5A0-7140-A304D2495CB7", "5833FF01-9B8B-5191-6142-22A4536EF123");
    }
}
