/*
 * Starts and stops one Bluetooth LE scan at a time through a shared instance, and passes
 * advertisements to leScanner, which filters and decodes them off the main thread. A start call
 * checks that Bluetooth is on, that a location provider is on and that no scan is running. The
 * first check that fails is reported through onScanFail; only when all pass is leScanner prepared
 * and registered with the adapter. scanStopDevice resets the state and unregisters leScanner, and
 * the scan timeout also calls it. leScanner's hooks are forwarded to the caller's
 * SSBleScanCallback.
 */
package com.drarebex.ssble.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import com.drarebex.ssble.model.BleDevice;
import com.drarebex.ssble.permission.Utils;

import java.util.List;

/**
 * 扫描
 */
public class BleScan {

    private static BleScan instance;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Set to STATE_SCANNING only when startLeScan succeeds, and set back to idle by
     * scanStopDevice, so a second start in between fails with ERROR_TYPE_ALREADY.
     */
    private ScanState state = ScanState.STATE_IDLE;

    /**
     * Creates the shared instance on the first call; later calls, including the timeout runnable
     * in BleScanResultHandler, get the same object, so state and leScanner are shared.
     */
    public static BleScan getInstance() {
        if (instance == null)
            instance = new BleScan();
        return instance;
    }

    /**
     * 开始扫描
     *
     * @param callback 扫描结果回调
     */
    public void scanStartDevice(long timeout, SSBleScanCallback callback) {
        // A null address and null type mean no filtering: every advertising device is reported.
        scanStartDevice(timeout, null, null, callback);
    }

    /**
     * prepare runs only after the checks. So a call that ends in onScanFail sets up no handler
     * thread and leaves a running scan's callback and filters as they were.
     */
    public synchronized void scanStartDevice(long timeout, String address, BleDevice.DeviceType deviceType, SSBleScanCallback callback) {
        if (!bluetoothAdapter.isEnabled()) {
            if (callback != null) {
                callback.onScanFail(SSBleScanCallback.ERROR_TYPE_BLUE);
            }
            return;
        }

        if (!isLocationEnabled()) {
            if (callback != null) {
                callback.onScanFail(SSBleScanCallback.ERROR_TYPE_LOCATION);
            }
            return;
        }

        if (state != ScanState.STATE_IDLE) {
            if (callback != null) {
                callback.onScanFail(SSBleScanCallback.ERROR_TYPE_ALREADY);
            }
            return;
        }

        leScanner.prepare(timeout, address, deviceType, callback);
        boolean isSuccess = bluetoothAdapter.startLeScan(leScanner);

        state = isSuccess ? ScanState.STATE_SCANNING : ScanState.STATE_IDLE;

        // Runs after both success and failure; the timeout countdown starts only on success, and
        // the outcome reaches onScanStartPrepare on the main thread.
        leScanner.notifyScanStarted(isSuccess);

    }

    /**
     * Runs even when no scan is active, so each call posts onScanStop with whatever list the
     * handler holds. State and listener are always reset, but the adapter is asked to stop only
     * while Bluetooth is still enabled.
     */
    public synchronized void scanStopDevice() {
        state = ScanState.STATE_IDLE;
        leScanner.notifyScanStopped();
        if (!bluetoothAdapter.isEnabled()) return;
        bluetoothAdapter.stopLeScan(leScanner);
    }

    /**
     * True when either the GPS or the network location provider is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider;
    }


    /**
     * 扫描回调
     */
    BleScanResultHandler leScanner = new BleScanResultHandler() {

        // Each hook reads the callback stored by the latest prepare and does nothing when it is
        // null. onScanStarted, onScanning and onScanFinished arrive on the main thread, while
        // onLeScan runs on the handler's background thread, so onScanResult does too.
        @Override
        public void onScanStarted(boolean success) {
            SSBleScanCallback callback = getSSBleScanCallback();
            if (callback != null) {
                callback.onScanStartPrepare(success);
            }
        }

        @Override
        public void onLeScan(BleDevice device) {
            SSBleScanCallback callback = getSSBleScanCallback();
            if (callback != null) {
                callback.onScanResult(device);
            }
        }

        @Override
        public void onScanning(BleDevice device) {
            SSBleScanCallback callback = getSSBleScanCallback();
            if (callback != null) {
                callback.onScanning(device);
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            SSBleScanCallback callback = getSSBleScanCallback();
            if (callback != null) {
                callback.onScanStop(scanResultList);
            }
        }
    };
}
