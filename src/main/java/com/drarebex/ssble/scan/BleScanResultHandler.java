/*
 * Receives raw LE advertisements, filters them by address, and hands each one to a background
 * HandlerThread. That thread extracts the manufacturer-specific bytes, assigns a device type from
 * the name or those bytes, filters by the requested type and removes duplicates. Subclasses get
 * every matching advertisement through onLeScan on that thread, and each new device once through
 * onScanning on the main thread. prepare must run before results arrive; notifyScanStarted then
 * clears the list and arms the timeout, and notifyScanStopped stops accepting results, ends the
 * thread and posts onScanFinished. The timeout and all main-thread posts share mMainHandler, so
 * clearing it drops whichever of them are pending.
 */
package com.drarebex.ssble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drarebex.ssble.model.BleDevice;
import com.drarebex.ssble.utils.ScannerServiceParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 扫描结果回调处理
 */
public abstract class BleScanResultHandler implements BluetoothAdapter.LeScanCallback {

    /**
     * Bound to the current mHandlerThread's looper and replaced on every prepare.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread; // 在子线程中处理，防止阻塞ui线程
    /**
     * Devices seen in the current scan, one per BluetoothDevice. The list is written on the
     * handler thread and read on the main thread; copy-on-write lets iteration go on while devices
     * are added.
     */
    private List<BleDevice> mBleDeviceList = new CopyOnWriteArrayList<>();

    // 超时时间: 大于0
    private long mScanTimeout = 10000L;
    // 如果指定地址进行过滤
    private String address;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BleDevice.DeviceType deviceType;

    /**
     * 停止后丢弃接下来的返回值
     */
    private boolean isSending = false;

    /**
     * Read both by the handler thread in handleMessage and by BleScan's forwarding hooks.
     */
    private SSBleScanCallback mSSBleScanCallback;

    /**
     * Called on the adapter's thread. Results are dropped before prepare and after
     * notifyScanStopped. With an address set, only an exact match ignoring case passes, e.g.
     * "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF".
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!isSending) return;
        if (TextUtils.isEmpty(address)) {
            handlerResult(rssi, scanRecord, device);
        } else {
            if (address.equalsIgnoreCase(device.getAddress())) {
                handlerResult(rssi, scanRecord, device);
            }
        }
    }

    /**
     * send to childThread to handler result
     *
     * @param rssi       信号质量
     * @param scanRecord 广播
     * @param device     ble对象
     */
    private void handlerResult(int rssi, byte[] scanRecord, BluetoothDevice device) {
        try {
            // Wrapping the raw record and RSSI in a BleDevice moves all decoding off the adapter's
            // thread; once the thread has quit, the message is not delivered.
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_RESULT, new BleDevice(device, scanRecord, rssi)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public SSBleScanCallback getSSBleScanCallback() {
        return mSSBleScanCallback;
    }


    /**
     * 扫描准备
     *
     * @param timeoutMillis 扫描时长
     * @param address 过滤的设备地址
     * @param mBleScanCallback
     */
    public void prepare(long timeoutMillis, String address, BleDevice.DeviceType deviceType, SSBleScanCallback mBleScanCallback) {// 准备
        // Called on each start attempt that passed BleScan's checks. Each call quits the previous
        // HandlerThread, starts a new one and replaces mHandler. isSending is set last, so results
        // are accepted only once the handler exists.
        this.mSSBleScanCallback = mBleScanCallback;
        this.deviceType = deviceType;
        this.address = address;
        this.mScanTimeout = timeoutMillis;
        // quit discards messages still queued on the old thread, so an undecoded result from the
        // previous scan is not processed for the new one.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mHandlerThread = new HandlerThread(BleScanResultHandler.class.getSimpleName());
        mHandlerThread.start();
        initHandler();
        isSending = true;
    }

    private static final int WHAT_RESULT = 0;


    private void initHandler() {
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is always the BleDevice built in handlerResult, since WHAT_RESULT is the
                // only message sent.
                BleDevice bleDevice = (BleDevice) msg.obj;
                byte[] scanRecord = bleDevice.getBroadCast();
                BluetoothDevice device = bleDevice.getBluetoothDevice();
                //解析广播信息
                byte[] mCusData = ScannerServiceParser.decodeManufacturer(scanRecord);
                StringBuffer hexBuffer = new StringBuffer();
                if (mCusData != null) {
                    for (byte it :
                            mCusData) {
                        // Each byte becomes two uppercase hex digits and trim removes the format's
                        // space, so bytes 0x0A and 0xFF give "0AFF"; null manufacturer data gives
                        // an empty string.
                        hexBuffer.append(String.format("%02X ", it).trim());
                    }
                }
                bleDevice.setManuData(hexBuffer.toString());
                // The pre-handler sees the device with manufacturer data set but before its type
                // is assigned.
                if (mSSBleScanCallback != null) {
                    mSSBleScanCallback.onResultPreHandler(bleDevice);
                }
                defaultHandler(bleDevice, device);

            }
        };
    }

    /**
     * Name matching lowercases both sides and tests whether a type's broadcaster name contains the
     * device name. The checks run in order, and each match overwrites the previous one, so the
     * last matching type wins. A device with no name becomes NullScale without its data being
     * looked at.
     */
    private void defaultHandler(BleDevice device, BluetoothDevice bluetoothDevice) {
        String deviceName;
        if (TextUtils.isEmpty(bluetoothDevice.getName())) {
            device.setDeviceType(BleDevice.DeviceType.NullScale);
        } else {
            deviceName = bluetoothDevice.getName().toLowerCase(Locale.ENGLISH);
            BleDevice.DeviceType type = BleDevice.DeviceType.NullScale;
            if (BleDevice.DeviceType.BroadWeightScale.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BroadWeightScale;
            }

            if (BleDevice.DeviceType.BroadFatScaleAC.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BroadFatScaleAC;
            }

            if (BleDevice.DeviceType.BroadBodyScale.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BroadBodyScale;
            }

            if (BleDevice.DeviceType.BroadFatScaleDC.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BroadFatScaleDC;
            }

            if (BleDevice.DeviceType.BleWeightScale.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BleWeightScale;
            }

            if (BleDevice.DeviceType.BleFatScaleAC.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BleFatScaleAC;
            }

            if (BleDevice.DeviceType.BleFatScaleDC.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BleFatScaleDC;
            }

            if (BleDevice.DeviceType.BleFatSuperScale.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BleFatSuperScale;
            }

            if (BleDevice.DeviceType.BleFatHeartScale.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BleFatHeartScale;
            }

            if (BleDevice.DeviceType.BleFatSuperScale2.BroadCasterName.toLowerCase().contains(deviceName)) {
                type = BleDevice.DeviceType.BleFatSuperScale2;
            }


            // 广播数据第一个字节
            if (device.getManuData() != null && type.equals(BleDevice.DeviceType.NullScale)) {
                // Only when no name matched does the first element of the manufacturer data pick
                // the type through GetDevice.
                type = BleDevice.GetDevice(device.getManuData()[0]);
            }
            device.setDeviceType(type);
        }
        // With a requested type, devices of other types are dropped before onLeScan; without one,
        // every device passes. Both branches then report and deduplicate the same way.
        if (deviceType != null) {
            if (deviceType == device.getDeviceType()) {
                onLeScan(device);
                // BluetoothDevice objects compare equal by hardware address. A device that keeps
                // advertising is reported through onLeScan each time, but it is added and posted
                // to onScanning only once per scan.
                AtomicBoolean isAdd = new AtomicBoolean(false);
                for (BleDevice existDevice : mBleDeviceList) {
                    if (existDevice.getBluetoothDevice().equals(device.getBluetoothDevice())) {
                        isAdd.set(true);
                    }
                }
                if (isAdd.compareAndSet(false, true)) {
                    mBleDeviceList.add(device);
                    // Posted to the main thread, while onLeScan above runs on this handler thread.
                    mMainHandler.post(() -> onScanning(device));
                }
            }
        } else {
            onLeScan(device);
            AtomicBoolean isAdd = new AtomicBoolean(false);
            for (BleDevice existDevice : mBleDeviceList) {
                if (existDevice.getBluetoothDevice().equals(device.getBluetoothDevice())) {
                    isAdd.set(true);
                }
            }
            if (isAdd.compareAndSet(false, true)) {
                mBleDeviceList.add(device);
                mMainHandler.post(() -> onScanning(device));
            }
        }
    }

    /**
     * 扫描开始
     *
     * @param success 开始扫描的结果
     */
    public abstract void onScanStarted(boolean success);

    /**
     * 中间数据
     *
     * @param bleDevice
     */
    public abstract void onLeScan(BleDevice bleDevice);

    /**
     * 新发现的设备（去重后）
     */
    public abstract void onScanning(BleDevice bleDevice);

    /***
     * scanStopDevice() callback
     * @param results all scan result list
     */
    public abstract void onScanFinished(List<BleDevice> results);

    /**
     * notify start result and start timeout countDown
     */
    final public void notifyScanStarted(final boolean success) {
        // Empties the list on every start attempt, failed ones included. removeHandlerMsg then
        // cancels any countdown left from an earlier scan before a new one is armed.
        mBleDeviceList.clear();
        // remove old delay work
        removeHandlerMsg();

        // countdown finish to auto stopDevice scan
        if (success && mScanTimeout > 0) {
            // With the default of 10000 ms, scanStopDevice runs 10 s after a successful start; a
            // timeout of 0 or less leaves the scan running until it is stopped by hand.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleScan.getInstance().scanStopDevice();
                }
            }, mScanTimeout);
        }

        //mark start success or failed
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanStarted(success);
            }
        });
    }

    final public void notifyScanStopped() {
        // Cleared first so that onLeScan drops results arriving while the thread shuts down.
        isSending = false;
        //停止后关闭handler
        if (mHandlerThread != null) {
            // Advertisements received but not yet decoded are discarded with the queue and never
            // reach the list or callbacks.
            mHandlerThread.quit();
        }
        // important remove old delay work
        removeHandlerMsg();
        // after scan all results put
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // removeHandlerMsg ran before this post, cancelling the timeout and any
                // undelivered onScanning posts while keeping this one. The list passed is the
                // handler's own list, which the next notifyScanStarted clears.
                onScanFinished(mBleDeviceList);
            }
        });
    }

    final public void removeHandlerMsg() {
        // A null token removes every callback and message; mHandler is null only before the first
        // prepare.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
