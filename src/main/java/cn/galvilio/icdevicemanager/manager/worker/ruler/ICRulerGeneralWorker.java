/*
 * Reads a BLE ruler in one of two ways, chosen by scanInfo. Broadcast devices are scanned and
 * their manufacturer data is used. Other devices are connected and their notifications are used.
 * Both paths feed bytes to the protocol handler's addData, and only packets it marks perfect are
 * decoded. Packet 0xA0 updates the live _rulerData as an unstable reading. Packet 0xA1 posts it as
 * stable and clears it. Packet 0xA2 posts each stored record as history. Unit and mode reported by
 * the device are mirrored into userInfo. When connected, updateSetting writes unit, mode, time and
 * UTC offset after notifications are enabled, and again when the user changes unit or mode.
 */
package cn.galvilio.icdevicemanager.manager.worker.ruler;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ICRulerGeneralWorker extends ICBaseWorker {
    private boolean _bStabilized;
    private boolean _bFirstUpload;
    /**
     * Live reading built by 0xA0 packets. A 0xA1 packet posts it and sets it back to null.
     */
    private ICRulerData _rulerData;

    private ICTimer _delayTimer;

    private ICBleProtocol _protocolHandler;

    public void initWorker() {
        _bFirstUpload = true;
        _bStabilized = false;
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerRulerGeneral);
        // Broadcast devices have no GATT link, so Connected is posted at once and scanning starts.
        if (self.scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected,null);
            startScan();
        } else {
            connect();
        }
    }

    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    private void handlePacketData(ICBleProtocolPacketData packetdata, String uuid) {
        if (packetdata.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
        } else if (packetdata.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Only the first decoded map is used.
            List<Map<String,Object>> datas = _protocolHandler.decodeData(packetdata.data,0);
            if (datas.size() > 0) {
                ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(datas));
                Map<String,Object> data = datas.get(0);
                Integer package_type = (Integer) data.get("package_type");
                Integer unitValue = (Integer) data.get("unit");
                // Unit 3 maps to inch; 1 and any other value map to centimetres, so unit 2 gives
                // cm.
                ICConstant.ICRulerUnit unit = ICConstant.ICRulerUnit.ICRulerUnitCM;
                if (unitValue == 1) {
                    unit = ICConstant.ICRulerUnit.ICRulerUnitCM;
                } else if (unitValue == 3) {
                    unit = ICConstant.ICRulerUnit.ICRulerUnitInch;
                }
                boolean needSend = false;

                // A unit change is posted with type 2 and also forces the current reading to be
                // posted.
                if (unit != self.userInfo.rulerUnit) {
                    self.userInfo.rulerUnit = unit;
                    Map<String,Object> lparam = new HashMap<>();
                    lparam.put("type",2);
                    lparam.put("unit",unit);
                    self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,lparam);
                    needSend = true;
                }
                // 0xA0 is handled as an unstable reading and 0xA1 as a stable one.
                if (package_type == 0xA0 || package_type == 0xA1) {
                    Integer length_src = (Integer) data.get("length_src");
                    Double length_cm = (Double) data.get("length_cm");
                    Double length_in = (Double) data.get("length_in");
                    Integer point_in = (Integer) data.get("point_in");
                    Integer point_cm = (Integer) data.get("point_cm");
                    Integer g_type = (Integer) data.get("type");

                    ICConstant.ICRulerMeasureMode mode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                    // Type 1 is girth; any other value is length.
                    if (g_type == 1) {
                        mode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeGirth;
                    }

                    // A mode change is posted with type 3 and also forces the reading to be
                    // posted.
                    if (mode != self.userInfo.rulerMode) {
                        self.userInfo.rulerMode = mode;
                        Map<String, Object> lparam = new HashMap<>();
                        lparam.put("type", 3);
                        lparam.put("mode", mode);
                        self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, lparam);
                        needSend = true;
                    }
                    if (package_type == 0xA0) {
                        if (_rulerData == null) {
                            _rulerData = new ICRulerData();
                        }
                        // Compares the raw integer distance. If the raw value, unit and mode are
                        // all unchanged, the fields are still refreshed, including time, but
                        // nothing is posted.
                        if (_rulerData.distance != length_src) {
                            needSend = true;
                        }
                        _rulerData.isStabilized = false;
                        _rulerData.partsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                        _rulerData.precision_cm = point_cm;
                        _rulerData.precision_in = point_in;
                        _rulerData.distance_cm = length_cm;
                        _rulerData.distance_in = length_in;
                        _rulerData.distance = length_src;
                        _rulerData.mode = mode;
                        _rulerData.time = System.currentTimeMillis() / 1000;

                        if (needSend) {
                            self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,_rulerData.clone());
                        }
                    } else {
                        // Subtype 3 starts a fresh record for every 0xA1 packet, so each one is
                        // posted. For other subtypes, a 0xA1 packet with no 0xA0 before it since
                        // the last 0xA1 finds null and is dropped.
                        if (scanInfo.deviceSubType == 3) {
                            _rulerData = new ICRulerData();
                        }

                        if (_rulerData != null) {
                            _rulerData.isStabilized = true;
                            _rulerData.partsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                            _rulerData.precision_cm = point_cm;
                            _rulerData.precision_in = point_in;
                            _rulerData.distance_cm = length_cm;
                            _rulerData.distance_in = length_in;
                            _rulerData.distance = length_src;
                            _rulerData.mode = mode;
                            _rulerData.time = System.currentTimeMillis() / 1000;

                            self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,_rulerData.clone());
                            // Cleared so the next 0xA0 packet starts a new record.
                            _rulerData = null;
                        }
                    }
                } else if (package_type == 0xA2) {

                    // Each stored record becomes its own history event with the device's time.
                    // These records do not touch _rulerData or needSend.
                    List<Map<String,Object>> f_datas = (List<Map<String, Object>>) data.get("datas");
                    for (Map<String,Object> f_data : f_datas) {
                        Integer length_src = (Integer) f_data.get("length_src");
                        Double length_cm = (Double) f_data.get("length_cm");
                        Double length_in = (Double) f_data.get("length_in");
                        Integer point_in = (Integer) f_data.get("point_in");
                        Integer point_cm = (Integer) f_data.get("point_cm");
                        Integer g_type = (Integer) f_data.get("type");
                        Integer time = (Integer) f_data.get("time");

                        ICConstant.ICRulerMeasureMode mode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                        if (g_type == 1) {
                            mode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeGirth;
                        }

                        ICRulerData rulerData = new ICRulerData();
                        rulerData.isStabilized = true;
                        rulerData.partsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                        rulerData.precision_cm = point_cm;
                        rulerData.precision_in = point_in;
                        rulerData.distance_cm = length_cm;
                        rulerData.distance_in = length_in;
                        rulerData.distance = length_src;
                        rulerData.mode = mode;
                        rulerData.time = time;

                        self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadHistoryData,rulerData.clone());
                    }

                }
            } else {
                // A perfect packet that decoded to nothing is logged as hex.
                ICLoggerHandler.logWarn(device.getMacAddr(),"decode failed:%s",ICCommon.byte2hex(packetdata.data));
            }

        } else if (packetdata.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            // incomplete packet, wait for more data
        } else if (packetdata.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(),"verify data error");
        }
    }

    public void updateSetting() {
        // The raw offset excludes daylight saving and is turned from milliseconds into seconds:
        // UTC+8 gives 28800000 / 1000 = 28800.
        long time = System.currentTimeMillis() / 1000;
        int offset = TimeZone.getDefault().getRawOffset() / 1000;
        Map<String,Object> settng = new HashMap<>();
        settng.put("unit",self.userInfo.rulerUnit.getValue());
        settng.put("type",self.userInfo.rulerMode.getValue());
        settng.put("time",(int)time);
        settng.put("utc_offset",offset);
        ICLoggerHandler.logInfo(device.getMacAddr(),"update setting :%s",ICCommon.convertDictToString(settng));
        // Encoding with 1 returns a list whose first element is the byte array, which is written
        // with response.
        byte []bytes = (byte[]) _protocolHandler.encodeData(settng,1).get(0);
        writeData(bytes,"0000FEB0-0000-1000-8000-00805F9B34FB","0000FEB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    public void onBleStateChange(ICConstant.ICBleState bleState) {
        postWorkerOver();
    }

    public void onConnectState(ICConstant.ICDeviceConnectState connectState, Exception e) {
        if (connectState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            _bStabilized = false;
            postWorkerOver();
            self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected,null);
        }
    }

    public void onDiscoverServices(List<String> serviceUUIDs, Exception e) {
        discoverCharacteristics("0000FEB0-0000-1000-8000-00805F9B34FB");
    }

    public void onDiscoverCharacteristics(String serviceUUID, List<ICBleCharacteristicModel> characteristicUUIDs, Exception e) {
        if(serviceUUID.equalsIgnoreCase("0000FEB0-0000-1000-8000-00805F9B34FB")) {
            setNotify(true,"0000FEB0-0000-1000-8000-00805F9B34FB","0000FEB2-0000-1000-8000-00805F9B34FB");
            // Blocks the calling thread for 300 ms between enabling notifications and writing the
            // settings. An interrupt is printed and then ignored.
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // Settings are written before Connected is posted.
            updateSetting();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected,null);
        }
    }

    public void onUploadData(byte[] value, String serviceUUID, ICBleCharacteristicModel c, Exception e) {
        if (serviceUUID.equalsIgnoreCase("0000FEB0-0000-1000-8000-00805F9B34FB")) {
            // addData gathers fragments and reports through the returned status whether a full
            // packet is ready.
            ICBleProtocolPacketData packdata = _protocolHandler.addData(value);
            handlePacketData(packdata,c.characteristic);
        }
    }

    public void onUpdateUserInfo(ICUserInfo oldInfo,ICUserInfo newInfo) {
        super.onUpdateUserInfo(oldInfo,newInfo);
        // super runs first. One write covers both fields because updateSetting sends unit and mode
        // together, so one change is enough to trigger it.
        if (oldInfo.rulerUnit != newInfo.rulerUnit) {
            updateSetting();
        } else if (oldInfo.rulerMode != newInfo.rulerMode) {
            updateSetting();
        }
    }

    public void onSettingCmdEvent(Integer dataId, ICSettingPublishEvent.ICSettingPublishCode code, Object obj) {
        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerUnit) {
            ICConstant.ICRulerUnit unit = (ICConstant.ICRulerUnit) obj;
            // The value is stored before updateSetting, which reads it from userInfo. Success is
            // posted as soon as updateSetting returns.
            self.userInfo.rulerUnit = unit;
            updateSetting();
            self.postFeedBackSettingEvent(dataId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        }
        else if(code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerMode) {
            ICConstant.ICRulerMeasureMode mode = (ICConstant.ICRulerMeasureMode) obj;
            self.userInfo.rulerMode = mode;
            updateSetting();
            self.postFeedBackSettingEvent(dataId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        }
        else {
            self.postFeedBackSettingEvent(dataId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }

    public void stop() {
        // In broadcast mode no connection exists, so stopping means setting bStop, ending the scan
        // and finishing the worker. Connected devices go through the base stop.
        if (scanInfo.communication_type == ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            bStop = true;
            stopScan();
            postWorkerOver();
        } else {
            super.stop();
        }
    }

    public void onScanDevice(ICBleUScanDeviceModel dev) {
        byte []manfactureData = dev.manfactureData;
        // Scan results without manufacturer data are ignored.
        if (manfactureData != null) {
            ICBleProtocolPacketData packdata = _protocolHandler.addData(manfactureData);
            handlePacketData(packdata,"A");
        }
    }
}
