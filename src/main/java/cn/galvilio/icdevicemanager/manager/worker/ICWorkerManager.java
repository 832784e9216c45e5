/*
 * Tracks the devices the app adds and gives each one a worker once a scan sees it. addDevice,
 * removeDevice and every worker event end in updateScan, which keeps the BLE layer scanning while
 * any added device still lacks a worker. A scan result goes through onScanDevice to start, and
 * start uses createWorker to pick the worker class and device type from the advertisement. start
 * then hands the worker the device, the scan record and the current user. Later worker events
 * either free the device's slot when its worker ends or replace the worker in place on reconnect.
 */
package cn.galvilio.icdevicemanager.manager.worker;

import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.manager.worker.kitchen.ICKitchenScaleGeneralWorker;
import cn.galvilio.icdevicemanager.manager.worker.kitchen.ICKitchenScaleWorker;
import cn.galvilio.icdevicemanager.manager.worker.ota.ICSkipOTAWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.ICRulerGemWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.ICRulerGeneralWorker;
import cn.galvilio.icdevicemanager.manager.worker.ruler.ICRulerWorker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICBalanceScaleWoker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScale27Worker;
import cn.galvilio.icdevicemanager.manager.worker.scale.ICWeightScaleA4Worker;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceType;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the added devices and runs one worker per device. A device gets its worker when it is
 * seen in a scan; the advertisement tells which worker:
 * <ul>
 * <li>name with "PPlusOTA" or service 5833FF01: skip rope in upgrade mode, ICSkipOTAWorker;</li>
 * <li>service 0783B03E-...CB7: ICRulerGemWorker;</li>
 * <li>else the manufacturer data: company id (2 bytes), product (high nibble kind, low nibble
 * subtype), 1 when the device broadcasts its readings instead of taking a connection, then in
 * broadcast mode the reading packet. Kinds: 1 fat scale (A4), 2 weight scale and 3 fat scale
 * (ScaleNew2), 4 balance scale (subtype 0 balance, 1 fat, 2 fat with temperature), 5 kitchen scale,
 * 6 kitchen scale (general protocol), 7 ruler, 8 ruler (general protocol);</li>
 * <li>without manufacturer data, service FFB0 is an A4 fat scale and FEB0 a ruler.</li>
 * </ul>
 * When the device of a worker disconnects while it is still added, it is looked for again.
 */
public class ICWorkerManager implements ICNotificationCenter.ICNotificationCallBack {
    /**
     * Tag put on every scan start or stop request; onNotificationCallBack accepts a scan result
     * only when it carries this tag back, so scans requested under other identifiers are ignored.
     */
    private static final String SCAN_ID = "ICWorkerManager";

    /**
     * Keyed by ICCommon.prettyMacAddr of the device address; workers uses the same keys, so a
     * device and its worker are matched by key alone.
     */
    private final Map<String, ICDevice> devices = new HashMap<>();
    private final Map<String, ICBaseWorker> workers = new HashMap<>();
    /**
     * Read each time a worker starts, so setUserInfo affects only workers started afterwards, not
     * ones already running.
     */
    private ICUserInfo userInfo;

    public ICWorkerManager(ICUserInfo userInfo) {
        this.userInfo = userInfo;
        // These two subscriptions are the only event sources; onNotificationCallBack treats every
        // event that is not an ICBleUploadEvent as an ICWUploadEvent.
        ICNotificationCenter.subscribe(ICBleUploadEvent.class, this);
        ICNotificationCenter.subscribe(ICWUploadEvent.class, this);
    }

    public void setUserInfo(ICUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * @return false when the device was already added
     */
    public boolean addDevice(ICDevice device) {
        String key = ICCommon.prettyMacAddr(device.getMacAddr());
        // A duplicate add changes nothing, not even the scan state.
        if (devices.containsKey(key)) return false;
        devices.put(key, device);
        updateScan();
        return true;
    }

    /**
     * @return false when the device was not added
     */
    public boolean removeDevice(ICDevice device) {
        String key = ICCommon.prettyMacAddr(device.getMacAddr());
        // Only the device entry goes here; the worker stays in workers until its WorkerOver event
        // arrives, and meanwhile onScanDevice will not start a second worker for a re-added device
        // with the same key.
        if (devices.remove(key) == null) return false;
        ICBaseWorker worker = workers.get(key);
        if (worker != null) worker.stop();
        updateScan();
        return true;
    }

    /**
     * Scans while an added device has no worker.
     */
    private void updateScan() {
        boolean waiting = false;
        // One added device without a worker is enough to scan; with no devices, or with every
        // device served, waiting stays false and a stop request is posted.
        for (String key : devices.keySet()) waiting |= !workers.containsKey(key);
        ICNotificationCenter.post(ICBlePublishEvent.create(waiting ? ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan
                : ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, SCAN_ID, null));
    }

    @Override
    public void onNotificationCallBack(ICBaseEvent event) {
        if (event instanceof ICBleUploadEvent) {
            ICBleUploadEvent e = (ICBleUploadEvent) event;
            // Other upload types, and scan results with another identifier, are dropped here.
            if (e.type == ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeScanDevice && SCAN_ID.equals(e.identifier)) {
                onScanDevice((ICBleUScanDeviceModel) e.model);
            }
        } else {
            ICWUploadEvent e = (ICWUploadEvent) event;
            String key = ICCommon.prettyMacAddr(e.device.getMacAddr());
            // The identity check makes sure that only the worker currently stored for the key can
            // clear it, so a late event from an older worker cannot remove its replacement.
            if (e.type == ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeWorkerOver && workers.get(key) == e.model) {
                workers.remove(key);
                updateScan();
            } else if (e.type == ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected && devices.containsKey(key)) {
                updateScan();
            } else if (e.type == ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeReConnect && workers.get(key) == e.model) {
                workers.remove(key);
                if (devices.containsKey(key)) start(key, ((ICBaseWorker) e.model).scanInfo);
            }
        }
    }

    private void onScanDevice(ICBleUScanDeviceModel model) {
        // Iterates a copy of the keys, so the loop does not depend on devices staying unchanged
        // while workers start.
        for (String key : new ArrayList<>(devices.keySet())) {
            // Every added device whose key matches the advertised address and has no worker yet
            // gets one; updateScan after each start can stop the scan once the last device is
            // served.
            if (!workers.containsKey(key) && ICCommon.isEqualMac(key, model.macAddr)) {
                start(key, model);
                updateScan();
            }
        }
    }

    private void start(String key, ICBleUScanDeviceModel scanInfo) {
        ICBaseWorker worker = createWorker(scanInfo);
        // No worker is stored, so the device still counts as waiting, scanning goes on, and its
        // next advertisement is tried again.
        if (worker == null) {
            ICLoggerHandler.logWarn(key, "unknown device %s", scanInfo.broadcastName);
            return;
        }
        // Stored before initWithIdentifier runs, so the map already holds this worker while it is
        // being set up.
        workers.put(key, worker);
        Map<String, Object> config = new HashMap<>();
        // A one-element list holding the current user, built fresh for each worker.
        List<ICUserInfo> userInfoList = new ArrayList<>(Collections.singletonList(userInfo));
        worker.initWithIdentifier(scanInfo.macAddr, devices.get(key), scanInfo, userInfo, userInfoList, config);
    }

    private static ICBaseWorker createWorker(ICBleUScanDeviceModel m) {
        // Starts as connect mode on the scan record itself; only the manufacturer-data branch can
        // switch it to broadcast. The worker receives this same record, so it sees the type,
        // subtype and mode chosen here.
        m.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect;
        // The upgrade-mode check comes first, so an advertisement that also has manufacturer data
        // still gets the upgrade worker.
        if ((m.broadcastName != null && m.broadcastName.contains("PPlusOTA")) || hasService(m, "5833FF01")) {
            m.type = ICDeviceType.ICDeviceTypeSkip;
            return new ICSkipOTAWorker();
        }
        if (hasService(m, "0783B03E")) {
            m.type = ICDeviceType.ICDeviceTypeRuler;
            return new ICRulerGemWorker();
        }
        // Under four bytes there is no product or mode byte to read, so only the advertised
        // services can decide the worker.
        if (m.manfactureData == null || m.manfactureData.length < 4) {
            if (hasService(m, "0000FFB0")) {
                m.type = ICDeviceType.ICDeviceTypeFatScale;
                return new ICWeightScaleA4Worker();
            }
            if (hasService(m, "0000FEB0")) {
                m.type = ICDeviceType.ICDeviceTypeRuler;
                return new ICRulerWorker();
            }
            return null;
        }
        // The & 0xFF avoids the sign of Java bytes: byte 0x42 gives product 66, so kind 4 and
        // subtype 2, which is a balance worker typed as fat scale with temperature. Byte 0x82 is
        // -126 as a byte but 130 here, so kind 8, a general-protocol ruler.
        int product = m.manfactureData[2] & 0xFF;
        m.deviceSubType = product & 0x0F;
        // Any value other than exactly 1 keeps connect mode.
        if (m.manfactureData[3] == 1) m.communication_type = ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast;
        switch (product >> 4) {
            case 1:
                m.type = ICDeviceType.ICDeviceTypeFatScale;
                return new ICWeightScaleA4Worker();
            case 2:
            case 3:
                // Kinds 2 and 3 share one worker class and differ only in the reported device
                // type.
                m.type = product >> 4 == 2 ? ICDeviceType.ICDeviceTypeWeightScale : ICDeviceType.ICDeviceTypeFatScale;
                return new ICWeightScale27Worker();
            case 4:
                m.type = m.deviceSubType == 2 ? ICDeviceType.ICDeviceTypeFatScaleWithTemperature
                        : m.deviceSubType == 1 ? ICDeviceType.ICDeviceTypeFatScale : ICDeviceType.ICDeviceTypeBalance;
                return new ICBalanceScaleWoker();
            case 5:
            case 6:
                m.type = ICDeviceType.ICDeviceTypeKitchenScale;
                return product >> 4 == 5 ? new ICKitchenScaleWorker() : new ICKitchenScaleGeneralWorker();
            case 7:
            case 8:
                m.type = ICDeviceType.ICDeviceTypeRuler;
                return product >> 4 == 7 ? new ICRulerWorker() : new ICRulerGeneralWorker();
            // Kind 0 and kinds 9 to 15 are unknown, and start logs them.
            default:
                return null;
        }
    }

    /**
     * Prefix match on each reported service string with a case-sensitive startsWith; the first
     * match returns true.
     */
    private static boolean hasService(ICBleUScanDeviceModel m, String prefix) {
        for (String service : m.services) {
            if (service.startsWith(prefix)) return true;
        }
        return false;
    }
}
