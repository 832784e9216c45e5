/*
 * Maps the SDK's publish events onto Android's Bluetooth LE API and reports the results back as
 * upload events. onNotificationCallBack sends each request to one of two places. Scan requests
 * change a set of scanner ids, and that set decides whether the single platform scan runs. Device
 * requests go to a per-device Connection, keyed by the upper-cased address. Each Connection is
 * also the GATT callback for its link: its callbacks move to the work thread, upload a result and
 * call next() to start the following queued operation. A power-off, a disconnect or a dropped link
 * closes the Connection, clears its queue and uploads a disconnected state.
 */
package cn.galvilio.icdevicemanager.manager.ble;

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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent.ICBleUploadEventType;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel.ICBleCharacteristicProperty;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUConnectModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanServiceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUWriteDataResultModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Carries out the workers' ICBlePublishEvents on Android's Bluetooth LE API and posts the results
 * as ICBleUploadEvents. A worker's identifier is its device's MAC address. Android callbacks are
 * moved onto the work thread, and the GATT operations of a device run one after the other.
 */
@SuppressLint("MissingPermission")
public class ICBleManager implements ICNotificationCenter.ICNotificationCallBack {
    /**
     * Standard Client Characteristic Configuration descriptor. Writing it tells the peripheral to
     * start or stop sending notifications or indications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    /**
     * Null when the system has no BluetoothManager. updateScan and connect check for this before
     * using it.
     */
    private final BluetoothAdapter adapter;
    /** identifiers that asked for scan results */
    private final Set<String> scanners = new HashSet<>();
    /**
     * Keyed by the upper-cased address, so every lookup must upper-case the id first.
     * Connection.closed removes its own entry.
     */
    private final Map<String, Connection> connections = new HashMap<>();
    /**
     * Whether this object has started the platform scan. It is reset when the adapter turns off or
     * is unavailable, so a later updateScan starts the scan again.
     */
    private boolean scanning;

    /**
     * Each result is reposted so that onScan runs on the work thread, like the other handlers that
     * touch scanners and scanning.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            ICThreadManager.shared().runOnWorkThread(() -> onScan(result));
        }
    };

    /**
     * Maps the ACTION_STATE_CHANGED extra to ICBleState. STATE_ON becomes powered on and STATE_OFF
     * becomes powered off. Every other value, such as the turning-on and turning-off states,
     * becomes unknown.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            final ICBleUStateModel model = new ICBleUStateModel();
            model.state = state == BluetoothAdapter.STATE_ON ? ICBleState.ICBleStatePoweredOn
                    : state == BluetoothAdapter.STATE_OFF ? ICBleState.ICBleStatePoweredOff : ICBleState.ICBleStateUnknown;
            // On power-off the scan flag is cleared and each connection is closed. That uploads a
            // disconnected event for each device before the state-changed event itself.
            ICThreadManager.shared().runOnWorkThread(() -> {
                if (model.state == ICBleState.ICBleStatePoweredOff) {
                    scanning = false;
                    // Iterates over a copy, because closed() removes its entry from connections.
                    for (Connection conn : new ArrayList<>(connections.values())) conn.closed(null);
                }
                upload(ICBleUploadEventType.ICBleUploadEventTypeStateChanged, null, model, null);
            });
        }
    };

    /**
     * The context is kept for connectGatt and also receives the power-state receiver. Subscribing
     * here means every ICBlePublishEvent reaches onNotificationCallBack.
     */
    public ICBleManager(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        ICNotificationCenter.subscribe(ICBlePublishEvent.class, this);
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onNotificationCallBack(ICBaseEvent event) {
        // The cast holds because this object subscribes only to ICBlePublishEvent.
        ICBlePublishEvent e = (ICBlePublishEvent) event;
        String id = e.identifier;
        // Upper-cases the id to match the keys that connect writes. A null id, or an address with
        // no link, gives null, and the device cases below then do nothing.
        Connection conn = id == null ? null : connections.get(id.toUpperCase(Locale.US));
        switch (e.type) {
            case ICBlePublishEventTypeStartScan:
                // Scanner ids form a set, so repeated start requests from one worker count once
                // and a single stop removes that worker.
                scanners.add(id);
                updateScan();
                break;
            case ICBlePublishEventTypeStopScan:
                scanners.remove(id);
                updateScan();
                break;
            case ICBlePublishEventTypeConnect:
                connect(id);
                break;
            case ICBlePublishEventTypeDisconnect:
                if (conn != null) conn.disconnect();
                break;
            case ICBlePublishEventTypeDiscoverService:
                // Discovery goes through the queue, and onServicesDiscovered calls next() when it
                // finishes.
                if (conn != null) conn.enqueue(conn::discoverServices);
                break;
            case ICBlePublishEventTypeDiscoverCharacteristic:
                // Not queued. It reads the services cached by an earlier discovery and uploads at
                // once, so before discovery it reports a "no service" error.
                if (conn != null) conn.discoverCharacteristics(((ICBlePScanModel) e.model).service);
                break;
            case ICBlePublishEventTypeSetNotify:
                if (conn != null) {
                    final ICBlePSetNotifyModel m = (ICBlePSetNotifyModel) e.model;
                    conn.enqueue(() -> conn.setNotify(m.service, m.characteristic, m.enable));
                }
                break;
            case ICBlePublishEventTypeWriteValue:
                if (conn != null) {
                    final ICBlePWriteDataModel m = (ICBlePWriteDataModel) e.model;
                    conn.enqueue(() -> conn.write(m));
                }
                break;
            case ICBlePublishEventTypeReadValue:
                if (conn != null) {
                    final ICBlePReadDataModel m = (ICBlePReadDataModel) e.model;
                    conn.enqueue(() -> conn.read(m.service, m.characteristic));
                }
                break;
            default:
                ICLoggerHandler.logWarn(String.valueOf(id), "unsupported ble event %s", e.type);
                break;
        }
    }

    /**
     * Starts the platform scan when the first scanner id appears and stops it when the last one
     * leaves; the calls in between change nothing. When the adapter is off or missing, only the
     * flag is cleared, so a call after power-on starts the scan again.
     */
    private void updateScan() {
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            scanning = false;
            return;
        }
        if (!scanners.isEmpty() && !scanning) {
            scanning = true;
            scanner.startScan(scanCallback);
        } else if (scanners.isEmpty() && scanning) {
            scanning = false;
            scanner.stopScan(scanCallback);
        }
    }

    private void onScan(ScanResult result) {
        // Drops results that were queued on the work thread before a stop was handled.
        if (!scanning) return;
        BluetoothDevice device = result.getDevice();
        ICBleUScanDeviceModel model = new ICBleUScanDeviceModel();
        model.macAddr = device.getAddress();
        model.broadcastName = device.getName();
        model.rssi = result.getRssi();
        model.services = new ArrayList<>();
        if (result.getScanRecord() != null) {
            // Falls back to the advertised local name when the device object has no name.
            if (model.broadcastName == null) model.broadcastName = result.getScanRecord().getDeviceName();
            if (result.getScanRecord().getServiceUuids() != null) {
                for (ParcelUuid uuid : result.getScanRecord().getServiceUuids()) {
                    model.services.add(uuid.toString().toUpperCase(Locale.US));
                }
            }
            model.manfactureData = manufacturerData(result.getScanRecord().getBytes());
        }
        // One upload per scanner id, each carrying the same model object. The loop runs over a
        // copy, so changes to scanners during an upload cannot break the iteration.
        for (String id : new ArrayList<>(scanners)) {
            upload(ICBleUploadEventType.ICBleUploadEventTypeScanDevice, id, model, null);
        }
    }

    /**
     * The bytes of the first manufacturer specific AD structure (type 0xFF), company id included.
     */
    private static byte[] manufacturerData(byte[] record) {
        int o = 0;
        // Walks the AD structures: each is a length byte followed by that many bytes, the first of
        // which is the type. A zero length ends the walk. Example: record 02 01 06 05 FF AA BB 12
        // 34. The flags entry at 0 has type 01, so o moves to 3. At 3 the length is 5 and the type
        // at 4 is FF. 3+1+5 = 9 fits the 9-byte record, so the 4 bytes AA BB 12 34 are returned.
        while (record != null && o + 1 < record.length && record[o] != 0) {
            int len = record[o] & 0xFF;
            // A structure that would run past the end of the record is not returned, and the walk
            // moves on. Null comes back when the record is null or no type FF structure is found.
            if ((record[o + 1] & 0xFF) == 0xFF && o + 1 + len <= record.length) {
                // The length counts the type byte, so len - 1 bytes follow it. Len is never zero
                // here, and len 1 gives an empty array.
                byte[] data = new byte[len - 1];
                System.arraycopy(record, o + 2, data, 0, len - 1);
                return data;
            }
            o += len + 1;
        }
        return null;
    }

    /**
     * A missing adapter or an invalid address fails at once with a disconnected event and an
     * error, and no entry is created. The check runs on the upper-cased form, so lower-case
     * addresses are accepted.
     */
    private void connect(String id) {
        String key = id.toUpperCase(Locale.US);
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(key)) {
            ICBleUConnectModel model = new ICBleUConnectModel();
            model.state = ICDeviceConnectState.ICDeviceConnectStateDisconnected;
            upload(ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, id, model, new IllegalStateException("cannot connect " + id));
            return;
        }
        // A second connect for an address that is already tracked is ignored, even while the first
        // one is still connecting.
        if (connections.containsKey(key)) return;
        // The Connection keeps the caller's spelling of the id for its events, while the map uses
        // the upper-cased key.
        Connection conn = new Connection(id);
        connections.put(key, conn);
        // autoConnect is false, so this is a direct LE connection. The Connection receives every
        // GATT callback for this link.
        conn.gatt = adapter.getRemoteDevice(key).connectGatt(context, false, conn, BluetoothDevice.TRANSPORT_LE);
    }

    private static void upload(ICBleUploadEventType type, String id, Object model, Exception error) {
        ICNotificationCenter.post(ICBleUploadEvent.create(type, id, model, error));
    }

    private static String name(UUID uuid) {
        return uuid.toString().toUpperCase(Locale.US);
    }

    /**
     * Turns the platform property bits into the SDK's flags. Write-without-response and write map
     * one to one, and notify and indicate both become the single notify flag. Example:
     * PROPERTY_WRITE | PROPERTY_INDICATE gives Write | Notify, and a read-only characteristic
     * gives 0.
     */
    private static ICBleCharacteristicModel characteristicModel(BluetoothGattCharacteristic c) {
        ICBleCharacteristicModel model = new ICBleCharacteristicModel();
        model.characteristic = name(c.getUuid());
        int p = c.getProperties();
        int property = 0;
        if ((p & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            property |= ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue();
        }
        if ((p & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            property |= ICBleCharacteristicProperty.ICBleCharacteristicPropertyWrite.getValue();
        }
        if ((p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            property |= ICBleCharacteristicProperty.ICBleCharacteristicPropertyNotify.getValue();
        }
        model.property = property;
        return model;
    }

    /**
     * One GATT link. Operations wait in a queue until the callback of the one before arrives.
     */
    private class Connection extends BluetoothGattCallback {
        /**
         * The caller's spelling, used in uploaded events. The map key is this value upper-cased.
         */
        final String id;
        BluetoothGatt gatt;
        /**
         * Set on STATE_CONNECTED. It decides whether disconnect asks the link to drop or closes at
         * once.
         */
        boolean connected;
        final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        /**
         * True from the start of an operation until its completion calls next(). While it is true,
         * enqueue only appends.
         */
        boolean busy;

        Connection(String id) {
            this.id = id;
        }

        void enqueue(Runnable op) {
            queue.add(op);
            if (!busy) next();
        }

        /**
         * Runs the head of the queue, or marks the link idle when the queue is empty. Each queued
         * operation must end in exactly one next(): either at once on a synchronous failure, or
         * from its GATT callback. Otherwise the queue stops advancing.
         */
        void next() {
            Runnable op = queue.poll();
            busy = op != null;
            if (op != null) op.run();
        }

        /**
         * Before the link is up there is nothing to drop, so the Connection closes now. Once
         * connected, closing waits for onConnectionStateChange with STATE_DISCONNECTED.
         */
        void disconnect() {
            if (connected) {
                gatt.disconnect();
            } else {
                closed(null);
            }
        }

        /**
         * Final teardown. Pending operations are dropped without running, the gatt is released,
         * the map entry is removed, and a disconnected state is reported with the error, which is
         * null for a normal close. A later connect for the same address builds a fresh Connection.
         */
        void closed(Exception error) {
            connected = false;
            queue.clear();
            busy = false;
            if (gatt != null) gatt.close();
            connections.remove(id.toUpperCase(Locale.US));
            ICBleUConnectModel model = new ICBleUConnectModel();
            model.state = ICDeviceConnectState.ICDeviceConnectStateDisconnected;
            upload(ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, id, model, error);
        }

        /**
         * UUID.fromString throws IllegalArgumentException on a malformed string. A missing service
         * or characteristic gives null.
         */
        BluetoothGattCharacteristic find(String service, String characteristic) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        }

        /**
         * On success the result arrives in onServicesDiscovered, which advances the queue. If the
         * request is refused, the error is uploaded and the queue moves on here instead.
         */
        void discoverServices() {
            if (!gatt.discoverServices()) {
                upload(ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, id, null, new IllegalStateException("discover services failed"));
                next();
            }
        }

        void discoverCharacteristics(String service) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            ICBleUScanCharacteristicModel model = new ICBleUScanCharacteristicModel();
            model.service = service;
            model.characteristics = new ArrayList<>();
            if (s != null) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) model.characteristics.add(characteristicModel(c));
            }
            upload(ICBleUploadEventType.ICBleUploadEventTypeDiscoverCharacteristic, id, model,
                    s == null ? new IllegalStateException("no service " + service) : null);
        }

        /**
         * Turns notification on locally, then writes the CCCD so the peripheral starts sending. If
         * the descriptor write is accepted, the result waits for onDescriptorWrite. Every other
         * path reports here and advances the queue. A characteristic without a CCCD is reported as
         * a success after the local change alone.
         */
        void setNotify(String service, String characteristic, boolean enable) {
            BluetoothGattCharacteristic c = find(service, characteristic);
            boolean ok = c != null && gatt.setCharacteristicNotification(c, enable);
            BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCCD);
            if (ok && d != null) {
                // Indication is chosen only when NOTIFY is missing, so a characteristic that
                // supports both gets notifications.
                boolean indicate = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
                d.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(d)) return;
                ok = false;
            }
            notifyResult(service, c, ok ? null : new IllegalStateException("set notify failed " + characteristic));
            next();
        }

        void notifyResult(String service, BluetoothGattCharacteristic c, Exception error) {
            ICBleUSetNotifyModel model = new ICBleUSetNotifyModel();
            model.service = service;
            model.characteristic = c == null ? null : characteristicModel(c);
            upload(ICBleUploadEventType.ICBleUploadEventTypeSetNotify, id, model, error);
        }

        /**
         * The write type follows the request: without response, or the default with response. An
         * accepted write completes in onCharacteristicWrite. A missing characteristic or a refused
         * write is reported here, with a bare characteristic model built from the requested UUID
         * string.
         */
        void write(ICBlePWriteDataModel m) {
            BluetoothGattCharacteristic c = find(m.service, m.characteristic);
            if (c != null) {
                c.setValue(m.data);
                c.setWriteType(m.type == ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse
                        ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (gatt.writeCharacteristic(c)) return;
            }
            ICBleUWriteDataResultModel model = new ICBleUWriteDataResultModel();
            model.service = m.service;
            model.characteristic = new ICBleCharacteristicModel();
            model.characteristic.characteristic = m.characteristic;
            upload(ICBleUploadEventType.ICBleUploadEventTypeWriteData, id, model, new IllegalStateException("write failed " + m.characteristic));
            next();
        }

        /**
         * An accepted read completes in onCharacteristicRead. A missing characteristic or a
         * refused read uploads an error with no model and advances the queue.
         */
        void read(String service, String characteristic) {
            BluetoothGattCharacteristic c = find(service, characteristic);
            if (c == null || !gatt.readCharacteristic(c)) {
                upload(ICBleUploadEventType.ICBleUploadEventTypeReadData, id, null, new IllegalStateException("read failed " + characteristic));
                next();
            }
        }

        /**
         * Used for both read results and incoming notifications, so both arrive as ReadData
         * events. The service and characteristic names come from the platform objects,
         * upper-cased.
         */
        void data(BluetoothGattCharacteristic c, byte[] value, Exception error) {
            ICBleUReadDataModel model = new ICBleUReadDataModel();
            model.service = name(c.getService().getUuid());
            model.characteristic = characteristicModel(c);
            model.data = value;
            upload(ICBleUploadEventType.ICBleUploadEventTypeReadData, id, model, error);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            // Only CONNECTED and DISCONNECTED are handled. On a disconnect, a status other than
            // success becomes the event's error.
            ICThreadManager.shared().runOnWorkThread(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    ICBleUConnectModel model = new ICBleUConnectModel();
                    model.state = ICDeviceConnectState.ICDeviceConnectStateConnected;
                    upload(ICBleUploadEventType.ICBleUploadEventTypeConnectChanged, id, model, null);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    closed(status == BluetoothGatt.GATT_SUCCESS ? null : new IllegalStateException("gatt status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            // The service list is uploaded even when the status is a failure, together with the
            // error. Then the next queued operation runs.
            ICThreadManager.shared().runOnWorkThread(() -> {
                ICBleUScanServiceModel model = new ICBleUScanServiceModel();
                model.services = new ArrayList<>();
                for (BluetoothGattService s : g.getServices()) model.services.add(name(s.getUuid()));
                upload(ICBleUploadEventType.ICBleUploadEventTypeDiscoverService, id, model,
                        status == BluetoothGatt.GATT_SUCCESS ? null : new IllegalStateException("gatt status " + status));
                next();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            ICThreadManager.shared().runOnWorkThread(() -> {
                BluetoothGattCharacteristic c = descriptor.getCharacteristic();
                // In this class descriptor writes start only from setNotify, so the result is
                // reported as a set-notify event for the descriptor's characteristic.
                notifyResult(name(c.getService().getUuid()), c,
                        status == BluetoothGatt.GATT_SUCCESS ? null : new IllegalStateException("gatt status " + status));
                next();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            ICThreadManager.shared().runOnWorkThread(() -> {
                ICBleUWriteDataResultModel model = new ICBleUWriteDataResultModel();
                model.service = name(c.getService().getUuid());
                model.characteristic = characteristicModel(c);
                upload(ICBleUploadEventType.ICBleUploadEventTypeWriteData, id, model,
                        status == BluetoothGatt.GATT_SUCCESS ? null : new IllegalStateException("gatt status " + status));
                next();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            // The bytes are taken before the hop, so a later callback that updates the same
            // characteristic object cannot change what this event reports.
            final byte[] value = c.getValue();
            ICThreadManager.shared().runOnWorkThread(() -> {
                data(c, value, status == BluetoothGatt.GATT_SUCCESS ? null : new IllegalStateException("gatt status " + status));
                next();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c) {
            final byte[] value = c.getValue();
            // Notifications are not queued operations, so there is no next() here. They arrive as
            // ReadData events with no error.
            ICThreadManager.shared().runOnWorkThread(() -> data(c, value, null));
        }
    }
}
