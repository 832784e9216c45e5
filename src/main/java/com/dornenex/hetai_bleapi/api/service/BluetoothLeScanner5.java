/*
 * Runs a Bluetooth LE scan on Android 5.0 and later, stops it at the first device whose name
 * matches one of several fixed patterns, and hands that device to the caller's handler.
 * scanLeDevice starts or stops the scan, and a positive duration schedules stopSyncRunnable on
 * mHandler to end it. scanLeDevice, the timeout runnable and the scan callback all share
 * mScanning, which blocks a second start and tells the callback whether it must still stop the
 * scan. A match is wrapped in BluetoothLeDevice and sent as message 101.
 */
package com.dornenex.hetai_bleapi.api.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dornenex.hetai_bleapi.api.bean.BluetoothLeDevice;
import com.evvolor.logger.Logger;

@TargetApi(21)
public class BluetoothLeScanner5 extends BluetoothLeScannerInterface {
    private final BluetoothUtils mBluetoothUtils;
    private final Handler notifyHandler;
    /**
     * Set just before startScan and cleared by each of the three stop paths.
     */
    private boolean mScanning;

    public BluetoothLeScanner5(Handler notifyHandler, BluetoothUtils utils) {
        this.mBluetoothUtils = utils;
        this.notifyHandler = notifyHandler;
    }

    /**
     * Uses the looper of the thread that builds this scanner, which is where the timeout runs.
     */
    private final Handler mHandler = new Handler();
    private Runnable stopSyncRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("TAG", "~ Stopping Scan (timeout)");
            mScanning = false;
            // The null check covers an adapter that returns no scanner, as happens when Bluetooth
            // is off.
            BluetoothLeScanner scanner = mBluetoothUtils.getBluetoothAdapter().getBluetoothLeScanner();
            if (scanner != null)
                scanner.stopScan(mLeScanCallback);
        }
    };

    @TargetApi(21)
    public void scanLeDevice(int duration, final boolean enable) {
        if (enable) {
            // A second enable while scanning is ignored, so no extra timeout gets queued.
            if (mScanning)
                return;

            Log.e("TAG", "~ Starting Scan");

            // A duration of zero or less runs the scan until it is disabled or a device matches;
            // 10000 stops it after ten seconds.
            if (duration > 0)
                mHandler.postDelayed(stopSyncRunnable, duration);
            Log.e("TAG", "BEGIN scane devices scanLeDevice:=");
            mScanning = true;
            mBluetoothUtils.getBluetoothAdapter().getBluetoothLeScanner().startScan(this.mLeScanCallback);
        } else {
            Log.e("TAG", "~ Stopping Scan");
            // Removing the pending timeout keeps it from stopping a scan that starts later.
            mHandler.removeCallbacks(stopSyncRunnable);
            mScanning = false;
            BluetoothLeScanner scanner = mBluetoothUtils.getBluetoothAdapter().getBluetoothLeScanner();
            if (scanner != null)
                scanner.stopScan(this.mLeScanCallback);
        }
    }

    private ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice dev = result.getDevice();
            if (dev != null) {
                String name = dev.getName();
                // Falls back to the advertised name when the device's own name is empty.
                if (TextUtils.isEmpty(name) && result.getScanRecord() != null) {
                    name = result.getScanRecord().getDeviceName();
                }
                Logger.d("BluetoothLeScanner5", "Found BLE weighing=" + name
                        + "[" + dev.getAddress() + "]");
                // only accept devices whose name matches a known scale model
                if (name != null && (name.toLowerCase().contains("scale")
                        || name.toLowerCase().contains("galvilio")
                        || name.contains("HC059")
                        || name.contains("AAA002")
                        || name.contains("IF_B7"))
                ) {
                    // The first two patterns ignore case and the other three do not, so "MyScale"
                    // matches but "hc059" does not.
                    Logger.i("BluetoothLeScanner5", "发现BLE称=" + name
                            + "[" + dev.getAddress() + "]");
                    /*stopScan*/
                    if (mScanning) {
                        // The flag check avoids a second stop when results keep arriving after a
                        // match, so each scan reports its first match.
                        mHandler.removeCallbacks(stopSyncRunnable);
                        mBluetoothUtils.getBluetoothAdapter().getBluetoothLeScanner().stopScan(mLeScanCallback);
                        mScanning = false;
                    }
                    // The scan record bytes are null when the result has no record.
                    BluetoothLeDevice leDevice = new BluetoothLeDevice(result.getDevice(), result.getRssi(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes(), System.currentTimeMillis());
                    /*send to App*/
                    if (notifyHandler != null) {
                        // The receiver should check for what 101 and cast obj to
                        // BluetoothLeDevice.
                        Message msg = mHandler.obtainMessage(101);
                        msg.obj = leDevice;
                        notifyHandler.sendMessage(msg);
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };
}
