/*
 * Looks up the Bluetooth adapter for an activity once, in the constructor. It answers whether Low
 * Energy is supported and switched on, builds the filter for the four broadcasts
 * BluetoothLeService sends, and creates the scanner. On a device without Bluetooth the adapter is
 * null, and the support, on and ask checks all return false.
 */
package com.dornenex.hetai_bleapi.api.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

/**
 * Bluetooth state checks for an activity, the scanner factory and the filter for the broadcasts of
 * BluetoothLeService.
 */
public class BluetoothUtils {
    private final Activity mActivity;
    private final BluetoothAdapter mBluetoothAdapter;

    public BluetoothUtils(Activity activity) {
        mActivity = activity;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * A receiver registered with this filter gets every action BluetoothLeService broadcasts,
     * since that service sends them only to this app's package.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isBluetoothLeSupported() {
        // Both the adapter and the system's LE feature flag are required for support.
        return mBluetoothAdapter != null && mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * @return true when Bluetooth is off and the user has to be asked to turn it on
     */
    public boolean askUserToEnableBluetoothIfNeeded() {
        // Returns false on a device without LE support, where asking would not help, and false
        // when Bluetooth is already on.
        return isBluetoothLeSupported() && !isBluetoothOn();
    }

    public BluetoothLeScannerInterface initBleScaner(Handler notifyHandler) {
        // The scanner gets this helper, and through it the adapter, along with the handler it
        // reports on.
        return new BluetoothLeScanner5(notifyHandler, this);
    }
}
