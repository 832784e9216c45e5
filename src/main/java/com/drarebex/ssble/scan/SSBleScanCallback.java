/*
 * Abstract listener handed to BleScan, plus the error codes passed to onScanFail. onScanResult is
 * the only method a subclass must implement; the other hooks do nothing by default.
 */
package com.drarebex.ssble.scan;

import androidx.annotation.Keep;

import com.drarebex.ssble.model.BleDevice;

import java.util.ArrayList;
import java.util.List;

@Keep
public abstract class SSBleScanCallback {
    /***
     * 定位没有打开
     */
    @Keep
    public static final int ERROR_TYPE_LOCATION = 1;
    /***
     * 权限没有打开
     */
    @Keep
    public static final int ERROR_TYPE_PERMISSION = 2;
    /***
     * 蓝牙没有打开
     */
    @Keep
    public static final int ERROR_TYPE_BLUE = 3;
    /***
     * 已经开启了扫描
     */
    @Keep
    public static final int ERROR_TYPE_ALREADY = 4;

    private List<BleDevice> mBleDeviceList = new ArrayList<>();

    @Keep
    public void onScanStartPrepare(boolean isSuccess) {

    }

    @Keep
    public abstract void onScanResult(BleDevice bleDevice);

    @Keep
    public void onScanning(BleDevice bleDevice) {

    }

    /**
     * Called on the scan's background thread, with manufacturer data already set but the device
     * type not yet assigned.
     */
    public boolean onResultPreHandler(BleDevice bleDevice) {
        return false;
    }

    @Keep
    public void onScanStop(List<BleDevice> results) {
    }

    @Keep
    public void onScanFail(int errorCode) {
    }


}
