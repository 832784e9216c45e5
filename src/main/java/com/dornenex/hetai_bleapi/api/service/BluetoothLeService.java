/*
 * Keeps one GATT link to a scale as a bound service and reports it through broadcasts limited to
 * this app's package. connect opens the link; the callback then marks it connected, starts service
 * discovery, enables notifications on FFF4 and broadcasts each step. Each notified value is
 * broadcast as lowercase hex in EXTRA_DATA. Descriptor and characteristic writes go through one
 * queue, and the next write starts only after the previous write's callback arrives. close runs on
 * disconnect, on unbind and before each connect, and drops the link, the queue and the state.
 * initialize must return true before connect can open a link.
 */
package com.dornenex.hetai_bleapi.api.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dornenex.hetai_bleapi.api.helper.BleHelper;
import com.evvolor.logger.Logger;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * Holds the GATT link to one scale. Link changes and notified values are sent as app-local
 * broadcasts (ACTION_*), a value as lowercase hex in EXTRA_DATA. GATT writes run one at a time.
 */
@SuppressLint("MissingPermission")
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These are the values of getmConnectionState; only connect, the connected callback and close
     * change it.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Holds the queued GATT operations. mBusy stays true from the moment one starts until its
     * write callback arrives, and both are read and changed under the service's lock.
     */
    private final ArrayDeque<Runnable> mPending = new ArrayDeque<>();
    private boolean mBusy;
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(ACTION_GATT_CONNECTED, null);
                // The result of discoverServices is only logged; if discovery does not start, no
                // services-discovered broadcast follows.
                Logger.i(TAG, "Connected, discovering services: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close runs before the broadcast, so receivers already see STATE_DISCONNECTED.
                // Queued writes are dropped because their callbacks will never come.
                close();
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.w(TAG, "onServicesDiscovered status: " + status);
                return;
            }
            // Only the FFF0 scale's notifications are enabled here; health scales need
            // BleHelper.listenAliScale. The descriptor write is queued, so commands sent after
            // this broadcast wait behind it.
            setCharacteristicNotification(BleHelper.SCALE_SERVICE, BleHelper.SCALE_NOTIFY, true);
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A finished descriptor write starts the next queued operation whatever its status;
            // without this call the queue would stall with mBusy true.
            next();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The same hand-off applies to characteristic writes, so commands reach the scale
            // strictly one after another.
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }
    };

    private void broadcastUpdate(String action, byte[] value) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        if (value != null) {
            StringBuilder hex = new StringBuilder(value.length * 2);
            // Formatter treats a negative byte as unsigned, so each byte always yields two
            // characters (0xF4 becomes "f4"); BleHelper parses the text back in two-character
            // steps.
            for (byte b : value) hex.append(String.format("%02x", b));
            intent.putExtra(EXTRA_DATA, hex.toString());
        }
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding drops the link, so a client that rebinds must call connect again.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is null when the system has no Bluetooth manager, and connect then refuses
        // every address.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Logger.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Closing first keeps a single GATT client and discards queued writes meant for the
        // previous device.
        close();
        // With autoConnect false the system makes one direct attempt; TRANSPORT_LE forces a Low
        // Energy link on dual-mode devices.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    public int getmConnectionState() {
        return mConnectionState;
    }

    /**
     * This method is synchronized because it runs both from the Bluetooth callback thread and from
     * the app, and it shares the queue lock with enqueue and next.
     */
    public synchronized void close() {
        mPending.clear();
        mBusy = false;
        mConnectionState = STATE_DISCONNECTED;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Turns notifications of a characteristic on or off; false when the scale lacks it.
     */
    public boolean setCharacteristicNotification(UUID service, UUID characteristic, final boolean enabled) {
        final BluetoothGattCharacteristic c = find(service, characteristic);
        // Local notification routing is switched first. The scale starts sending only after the
        // CCCD descriptor write, which is queued, so true means the request was accepted, not that
        // it has completed.
        if (c == null || !mBluetoothGatt.setCharacteristicNotification(c, enabled)) return false;
        final BluetoothGattDescriptor descriptor = c.getDescriptor(CCCD);
        if (descriptor != null) {
            enqueue(() -> {
                // The value is set when the operation runs, so a later enable or disable queued
                // for the same descriptor cannot overwrite it while this one waits.
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return mBluetoothGatt.writeDescriptor(descriptor);
            });
        }
        return true;
    }

    /**
     * Queues a write to a characteristic; false when the scale lacks it.
     */
    public boolean writeCharacteristic(UUID service, UUID characteristic, final byte[] value) {
        final BluetoothGattCharacteristic c = find(service, characteristic);
        if (c == null) return false;
        enqueue(() -> {
            // The value is set at run time for the same reason: two queued writes to one
            // characteristic share the same object, and setting it at enqueue time would send the
            // later value twice.
            c.setValue(value);
            return mBluetoothGatt.writeCharacteristic(c);
        });
        return true;
    }

    private BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        // Returns null when there is no link or the scale lacks the service or characteristic,
        // which makes both public callers return false.
        BluetoothGattService s = mBluetoothGatt == null ? null : mBluetoothGatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private interface GattOp {
        boolean start();
    }

    private synchronized void enqueue(GattOp op) {
        mPending.add(() -> {
            // An operation that fails to start gets no callback, so it moves on to the next at
            // once instead of leaving the queue busy.
            if (!op.start()) next();
        });
        // The queue is kicked only when idle; otherwise the pending write's callback will reach
        // this operation.
        if (!mBusy) next();
    }

    private synchronized void next() {
        Runnable op = mPending.poll();
        // mBusy becomes false only when the queue is empty.
        mBusy = op != null;
        if (op != null) op.run();
    }
}
