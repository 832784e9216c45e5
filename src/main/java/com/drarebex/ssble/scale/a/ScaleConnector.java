/*
 * Keeps one GATT link to a scale, builds its checksummed commands and decodes its notifications.
 * connect opens the link. When the link comes up, the callback sets state 2, reports "connect",
 * starts discovery and then enables notifications on FFE1. When the link drops, it sets state 0
 * and reports "disconnect". Each notified frame goes first to every ReceiveCallback on the
 * Bluetooth thread, then, by frame type, to the data, user list or status listener, posted to the
 * main looper. Commands can be written only while connected and once the service has been found;
 * otherwise write throws.
 */
package com.drarebex.ssble.scale.a;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.drarebex.ssble.model.UserInfo;
import com.drarebex.ssble.scale.ScaleCommands;
import com.drarebex.ssble.utils.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GATT link to a connected scale (service FFE0, one characteristic FFE1 that notifies and takes
 * writes). Commands are the 9-byte A5 commands of ScaleCommands: A5, command, five data bytes, the
 * low byte of the sum of command and data, 00. Scale frames start with their type:
 * <ul>
 * <li>80 live weight, 81 stored record, 82 final weight: division, weight (2 bytes), impedance
 * (2 bytes), unit;</li>
 * <li>83 time set;</li>
 * <li>87 users: count, then per user id, sex, age, height cm, weight kg;</li>
 * <li>61 user added, 6A user deleted: id, result (0 done, 1 the scale is full).</li>
 * </ul>
 * Readings reach the data listener as JSON with "Type" the frame type in hex; status changes reach
 * the status listener as "result-status-&lt;state&gt;[-id]". Listeners are called on the main thread.
 */
@SuppressLint("MissingPermission")
public class ScaleConnector {
    private static final String TAG = "a";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static ScaleConnector instance;
    /**
     * The handler is bound to the main looper, so every listener call posted through it runs on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets listeners be added or removed from any thread while a frame is
     * being delivered.
     */
    private final List<ReceiveCallback> deviceListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    /**
     * The state is 0 when disconnected and 2 when connected; connect itself leaves it unchanged
     * until the callback runs.
     */
    private int connectState = 0;
    private StatusListener statusListener;
    private DataListener dataListener;
    private UserListListener userListListener;

    public interface StatusListener {
        void OnStatus(String status);
    }

    public interface DataListener {
        void OnDATA(JSONObject data);
    }

    public interface UserListListener {
        void OnUsers(ArrayList<UserInfo> users, boolean ifBatch);
    }

    /**
     * Every caller gets the same instance, and initialize has to run on it before connect can
     * succeed.
     */
    public static synchronized ScaleConnector getInstance(ScaleService service) {
        if (instance == null) {
            instance = new ScaleConnector();
        }
        return instance;
    }

    public boolean initialize(Context context) {
        // The stored context is later handed to connectGatt.
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger2.e(TAG, "Unable to obtain a BluetoothAdapter.");
        }
        return bluetoothAdapter != null;
    }

    public int ismConnect() {
        return connectState;
    }

    public synchronized boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Logger2.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // The previous client is closed first, so only one link is held at a time.
        if (gatt != null) gatt.close();
        gatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        // Returns false only when the system gives no client; whether the link comes up is
        // reported later through the status listener.
        return gatt != null;
    }

    public synchronized void disconnect() {
        // This only asks for disconnection; the client is closed and cleared in the callback once
        // the link is down.
        if (gatt != null) gatt.disconnect();
    }

    public void setOnServiceDisplayStatus(StatusListener listener) {
        statusListener = listener;
    }

    public void setOnServiceDisplayDATA(DataListener listener) {
        dataListener = listener;
    }

    public void setOnAllUserInfoDATA(UserListListener listener) {
        userListListener = listener;
    }

    public void addDeviceListener(ReceiveCallback listener) {
        deviceListeners.add(listener);
    }

    public void removeDeviceListener(ReceiveCallback listener) {
        deviceListeners.remove(listener);
    }

    public void AddUserInfo(String id, int sex, int age, int height, int weight, int angle, int style) {
        // A non-numeric id throws NumberFormatException; the id goes out as its low byte, so 256
        // is sent as 0.
        send(ScaleCommands.cmdUserAdd, Integer.parseInt(id), sex, age, height, weight);
    }

    public void DelUserInfo(String id) {
        send(ScaleCommands.cmdUserDelete, Integer.parseInt(id));
    }

    /**
     * The stored records of the user: mode 0 keeps the link, 1 has the scale drop it after the last
     * record; version 2 is the frame layout of the newer scales.
     */
    public void DataCommunBuffer(String id) {
        // The id fills data byte 2, the mode byte 3 and the version byte 4.
        send(ScaleCommands.cmdQueryHistory, Integer.parseInt(id), 0, 1);
    }

    public void DataCommunBuffer2(String id) {
        send(ScaleCommands.cmdQueryHistory, Integer.parseInt(id), 0, 2);
    }

    public void DataCommunAllBuffer(String id) {
        send(ScaleCommands.cmdQueryHistory, Integer.parseInt(id), 1, 1);
    }

    public void DataCommunAllBuffer2(String id) {
        send(ScaleCommands.cmdQueryHistory, Integer.parseInt(id), 1, 2);
    }

    public void QueryUserInfoBuffer() {
        send(ScaleCommands.cmdQueryUserList);
    }

    /**
     * Deletes every user on the scale (user id FF).
     */
    public boolean ResetBuffer() {
        // Returns write's result and throws as write does when there is no link.
        return send(ScaleCommands.cmdUserDelete, 0xFF);
    }

    /**
     * Writes raw bytes to the scale.
     *
     * @throws IllegalStateException without a link to a scale
     */
    public synchronized boolean write(byte[] value) {
        // State 2 alone is not enough: until discovery finds FFE0 the service lookup is null, and
        // either case throws instead of returning false.
        BluetoothGattService service = gatt == null || connectState != 2 ? null : gatt.getService(SERVICE);
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(CHARACTERISTIC);
        if (c == null) {
            throw new IllegalStateException("scale not connected");
        }
        c.setValue(value);
        // Returns whether the write started. Writes are not queued here, so a call made before the
        // previous write's callback can return false.
        return gatt.writeCharacteristic(c);
    }

    private boolean send(byte[] command, int... data) {
        // The template is cloned, so the shared arrays in ScaleCommands never change.
        byte[] cmd = command.clone();
        int sum = cmd[1] & 0xFF;
        for (int i = 0; i < data.length; i++) {
            // Data fills bytes 2 to 6, so at most five values fit; each value keeps only its low
            // byte.
            cmd[2 + i] = (byte) data[i];
            sum += data[i] & 0xFF;
        }
        // Byte 7 keeps the low byte of the sum. For example, a command byte of 0xF0 with data
        // 0x05, 0x01 and 0x1E sums to 0x114 and stores 0x14.
        cmd[7] = (byte) sum;
        return write(cmd);
    }

    private void status(final String status) {
        handler.post(() -> {
            // The listener is read when the post runs, so one replaced in the meantime receives
            // the status.
            if (statusListener != null) statusListener.OnStatus("result-status-" + status);
        });
    }

    private void onFrame(String address, String name, byte[] f) {
        // Raw frames reach every ReceiveCallback before any decoding, on the Bluetooth thread,
        // even when the decoding later fails.
        for (ReceiveCallback listener : new ArrayList<>(deviceListeners)) listener.onReceivedValue(name, address, f);
        int type = f[0] & 0xFF;
        if (type == 0x80 || type == 0x81 || type == 0x82) {
            final JSONObject json = new JSONObject();
            json.put("Type", String.format("%02X", type));
            json.put("division", String.valueOf(f[1] & 0xFF));
            // The weight is big-endian and passed on unscaled: bytes 02 1C give 540. It is put as
            // a number, while division, impedance and unit are put as strings.
            json.put("weight", ((f[2] & 0xFF) << 8) | (f[3] & 0xFF));
            json.put("zuKang", String.valueOf(((f[4] & 0xFF) << 8) | (f[5] & 0xFF)));
            json.put("unit", String.valueOf(f[6] & 0xFF));
            // Only type 80 frames are unstable; 81 and 82 count as stable.
            json.put("ifStable", type != 0x80);
            json.put("address", address);
            handler.post(() -> {
                if (dataListener != null) dataListener.OnDATA(json);
            });
        } else if (type == 0x83) {
            final JSONObject json = new JSONObject();
            json.put("Type", "83");
            handler.post(() -> {
                if (dataListener != null) dataListener.OnDATA(json);
            });
        } else if (type == 0x87) {
            final ArrayList<UserInfo> users = new ArrayList<>();
            // A count of n needs 2 + 5n bytes; for example, a count of 2 reads users at offsets 2
            // and 7 from a 12-byte frame. A shorter frame throws before the post, so the user list
            // listener gets nothing.
            for (int i = 0; i < (f[1] & 0xFF); i++) {
                int o = 2 + i * 5;
                users.add(new UserInfo(String.valueOf(f[o] & 0xFF), f[o + 1] & 0xFF, f[o + 2] & 0xFF, f[o + 3] & 0xFF, f[o + 4] & 0xFF));
            }
            handler.post(() -> {
                // This path always reports ifBatch as false.
                if (userListListener != null) userListListener.OnUsers(users, false);
            });
        } else if (type == 0x61 || type == 0x6A) {
            String id = String.valueOf(f[1] & 0xFF);
            // A 6A frame always reports UserInfoDel, whatever its result byte. For 61, a result of
            // 0 gives UserInfoNew and any other value gives UserInfoFull, so 61 03 01 yields
            // result-status-UserInfoFull-3.
            status(type == 0x6A ? "UserInfoDel-" + id : f[2] == 0 ? "UserInfoNew-" + id : "UserInfoFull-" + id);
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The state turns 2 before discovery finishes, so write can still throw until FFE0
                // has been found.
                connectState = 2;
                g.discoverServices();
                for (ReceiveCallback listener : new ArrayList<>(deviceListeners)) listener.onConnected(g.getDevice().getAddress());
                status("connect");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectState = 0;
                // The client is closed here, but gatt is cleared only if it still holds this
                // client, so a newer link opened by connect in the meantime is kept.
                g.close();
                synchronized (ScaleConnector.this) {
                    if (gatt == g) gatt = null;
                }
                status("disconnect");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(CHARACTERISTIC);
            // Without the characteristic, notifications stay off and only a log line records it;
            // listeners have already heard "connect".
            if (c == null || !g.setCharacteristicNotification(c, true)) {
                Logger2.e(TAG, "no scale characteristic");
                return;
            }
            BluetoothGattDescriptor descriptor = c.getDescriptor(CCCD);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Frames start arriving only after the scale accepts this descriptor write.
                g.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            // Any RuntimeException from decoding, such as an empty frame or one shorter than its
            // type needs, is logged and the frame is dropped. ReceiveCallbacks have already been
            // called by then.
            try {
                onFrame(g.getDevice().getAddress(), g.getDevice().getName(), value);
            } catch (RuntimeException e) {
                Logger2.w(TAG, "bad frame: " + e);
            }
        }
    };
}
