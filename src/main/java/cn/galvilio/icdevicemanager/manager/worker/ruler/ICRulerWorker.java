/*
 * Drives a Bluetooth body-measuring ruler over the FEB0 service. It connects, discovers services
 * and characteristics, enables notifications on FEB2, writes the user's unit and a shoulder
 * body-part selection to FEB1, and then turns notified bytes into ICRulerData readings. Incoming
 * bytes go to an ICBleProtocol instance made for the ruler protocol version. Complete packets of
 * package type 7 are converted between cm and inches and posted as upload events only when
 * stability, distance or body part changed. Setting commands change the unit or body part on the
 * device, and a BLE state change or a disconnect ends the worker.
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
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICRulerWorker extends ICBaseWorker {

    /**
     * Last reading sent upward, created on the first package-type-7 packet and reused afterwards
     * so each new packet can be compared with it.
     */
    private ICRulerData _rulerData;
    /**
     * Set only in initWorker and cleared by the first packet with a non-zero type, so the
     * zero-shoulder skip below applies once per worker.
     */
    private boolean _bFirstUpload;
    private boolean _bStabilized;
    private ICBleProtocol _protocolHandler;
    /**
     * Stopped and cleared both in dealloc and on disconnect so no timer outlives the connection.
     */
    private ICTimer _delayTimer;

    public ICRulerWorker() {
    }

    @Override
    public void initWorker() {
        _bFirstUpload = true;
        this._bStabilized = false;
        // The protocol handler buffers partial packets between addData calls, so one instance must
        // serve the whole connection.
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerRuler);
        // Starts the chain onConnectState, onDiscoverServices, onDiscoverCharacteristics; readings
        // arrive only after that chain enables notify.
        connect();
    }

    @Override
    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    private void handlePacketData(ICBleProtocolPacketData packetData, String characteristic) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
        }else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Only the first decoded map is used; an empty list falls through to the decode-failed
            // log below.
            List<Map<String, Object>> map = _protocolHandler.decodeData(packetData.data, 0);
            if (map.size() > 0) {
                Map<String, Object> dict = map.get(0);
                Integer packageType = (Integer) dict.get("package_type");
                ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(map));
                // Only package type 7 carries a reading; any other type is logged and otherwise
                // ignored.
                switch (packageType) {
                    case 7: {
                        Integer state = (Integer) dict.get("state");
                        Double distance = (Double) dict.get("distance");
                        Integer type = (Integer) dict.get("type");
                        boolean needUpdate = false;
                        if (_rulerData == null) {
                            _rulerData = new ICRulerData();
                        }
                        boolean stable = state == 1;
                        // Type 0 packets are dropped before any conversion, and they leave
                        // _bFirstUpload set, so the zero-shoulder check still waits for the first
                        // typed packet.
                        if (type == 0) {
                            break;
                        }
                        double distance_in = 0.0;
                        double distance_cm = 0.0;
                        // The device reports distance in the unit last written to it. For example,
                        // in inches a value of 4.0 gives distance_in 4.0 and distance_cm 10.16,
                        // while in cm a value of 10.0 gives distance_in 3.937008.
                        if (userInfo.rulerUnit == ICConstant.ICRulerUnit.ICRulerUnitCM) {
                            distance_in = distance * 0.3937008;
                            distance_cm = distance;
                        }else {
                            distance_in = distance;
                            distance_cm = distance * 2.54;
                        }
                        // Skip an initial zero reading while measuring the shoulder
                        if (_bFirstUpload) {
                            _bFirstUpload = false;
                            if (distance_cm < 0.001f && type == ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder.getValue()) {
                                break;
                            }
                        }
                        // needUpdate becomes true if stability flipped, if the cm value after
                        // prettyFloatPrecision with precision 1 differs from the stored one by
                        // more than 0.001, or if the body part changed. Repeated identical
                        // readings therefore post nothing.
                        needUpdate = _rulerData.isStabilized() != stable;
                        needUpdate |= Math.abs(ICCommon.prettyFloatPrecision(distance_cm, 1) - _rulerData.distance_cm) > 0.001f;
                        // On the first reading no part type is stored yet, so that reading is
                        // always posted.
                        if (_rulerData.getPartsType() == null) {
                            _rulerData.setPartsType(ICConstant.ICRulerBodyPartsType.valueOf(type));
                            needUpdate = true;
                        }else {
                            needUpdate |= _rulerData.getPartsType().getValue() != type;
                        }
                        _rulerData.setStabilized(stable);
                        _rulerData.distance_in = ICCommon.prettyFloatPrecision(distance_in, 1);
                        _rulerData.distance_cm = ICCommon.prettyFloatPrecision(distance_cm, 1);
                        // Whole hundredths of a centimetre from the unrounded value, so 12.345 cm
                        // gives 1234.
                        _rulerData.distance = (int) (distance_cm * 100);
                        _rulerData.unit = userInfo.rulerUnit;
                        _rulerData.mode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                        _rulerData.precision_in = 1;
                        _rulerData.precision_cm = 1;
                        _rulerData.setPartsType(ICConstant.ICRulerBodyPartsType.valueOf(type));
                        _rulerData.setTime(System.currentTimeMillis() / 1000);
                        if (needUpdate) {
                            // Posts a clone rather than _rulerData itself, whose fields are
                            // overwritten by every later packet.
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _rulerData.clone());
                        }
                    }
                    break;
                }
            }else {
                ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));
            }
        }else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
        }
    }

    /**
     * Encodes the unit with command code 3 and writes it without response to FEB1, so no
     * acknowledgement is awaited.
     */
    private void updateUnit(ICConstant.ICRulerUnit unit) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "update weight unit:%s", unit);
        Map<String, Object> tParam = new HashMap<>();
        tParam.put("unit", unit.getValue());
        List<byte[]> datas = _protocolHandler.encodeData(tParam, 3);
        byte[] chData = datas.get(0);
        writeData(chData, "0000FEB0-0000-1000-8000-00805F9B34FB", "0000FEB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    private void updateBodyPartsType(ICConstant.ICRulerBodyPartsType type) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "update body parts type type:%s", type);
        Map<String, Object> tParam = new HashMap<>();
        tParam.put("type", type.getValue());
        // Command code 2 selects the body part being measured; the write goes to FEB1 like the
        // unit write.
        List<byte[]> datas = _protocolHandler.encodeData(tParam, 2);
        byte[] chData = datas.get(0);
        writeData(chData, "0000FEB0-0000-1000-8000-00805F9B34FB", "0000FEB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        // Any adapter state change ends the worker, whatever the new state is.
        postWorkerOver();
    }

    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception exception) {
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            // Connecting only starts discovery; the Connected event is posted later, once notify
            // and the initial settings have been written.
            discoverServices();
        }else {
            // Any state other than Connected is treated as a disconnect, which clears the timer
            // and the stabilized flag before ending the worker and reporting the disconnect.
            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            _bStabilized = false;
            postWorkerOver();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onDiscoverServices(List<String> services, Exception exception) {
        // Only the FEB0 service is searched, whatever services were found.
        discoverCharacteristics("0000FEB0-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception exception) {
        if (service.equalsIgnoreCase("0000FEB0-0000-1000-8000-00805F9B34FB")) {
            // Notify must be on before the setting writes so that replies and readings on FEB2
            // reach onUploadData.
            setNotify(true, "0000FEB0-0000-1000-8000-00805F9B34FB", "0000FEB2-0000-1000-8000-00805F9B34FB");
            updateUnit(userInfo.rulerUnit);
            updateUnit(userInfo.rulerUnit);
            // Every new connection starts measuring the shoulder; a different part needs a later
            // setting command.
            ICConstant.ICRulerBodyPartsType type = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
            updateBodyPartsType(type);
            updateBodyPartsType(type);
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristicModel, Exception exception) {
        if (service.equalsIgnoreCase("0000FEB0-0000-1000-8000-00805F9B34FB")) {
            // addData appends the bytes to the handler's buffer and returns a status; a status
            // other than error, perfect or verify error produces no action in handlePacketData.
            ICBleProtocolPacketData packetData = _protocolHandler.addData(data);
            handlePacketData(packetData, characteristicModel.characteristic);
        }
    }

    @Override
    public void onUpdateUserInfo(ICUserInfo oldInfo, ICUserInfo newInfo) {
        super.onUpdateUserInfo(oldInfo, newInfo);
        // ICBaseWorker passes the new info first, so oldInfo here holds the new unit.
        if (oldInfo.rulerUnit != newInfo.rulerUnit) {
            updateUnit(oldInfo.rulerUnit);
        }
    }

    @Override
    public void onSettingCmdEvent(Integer requestId, ICSettingPublishEvent.ICSettingPublishCode code, Object data) {
        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerUnit) {
            // The unit is stored in userInfo as well as written, so later readings are converted
            // using the new unit.
            ICConstant.ICRulerUnit unit = (ICConstant.ICRulerUnit) data;
            userInfo.rulerUnit = unit;
            updateUnit(unit);
            self.postFeedBackSettingEvent(requestId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        }else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetRulerBodyPartsType) {
            ICConstant.ICRulerBodyPartsType type = (ICConstant.ICRulerBodyPartsType) data;
            // Only the device is told the new part; _rulerData picks it up from the next reading's
            // type field.
            updateBodyPartsType(type);
            self.postFeedBackSettingEvent(requestId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        }else {
            // Every other setting code is answered as unsupported, so each request still gets a
            // reply.
            self.postFeedBackSettingEvent(requestId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }
}
