/*
 * Runs one kitchen scale over BLE. initWorker builds a kitchen-scale protocol codec and connects.
 * A successful connection then walks through service discovery and characteristic discovery of the
 * FFB0 service, writes the user's unit, enables notifications and reports Connected. Notification
 * bytes are fed to the codec, and each complete packet is decoded into either a unit report or a
 * weight reading. App setting commands are each encoded into one packet, written without response
 * to FFB1 and acknowledged. userInfo.kitchenUnit is shared between the unit writes and weight
 * decoding.
 */
package cn.galvilio.icdevicemanager.manager.worker.kitchen;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleNutritionFactType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICKitchenScaleWorker extends ICBaseWorker
{
    /**
     * Notifications are decoded for any characteristic of this service, while every command is
     * written to the FFB1 characteristic below.
     */
    private static final String kKitchenScaleServiceUUIDString = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private static final String kKitchenScaleWriteUUIDString = "0000FFB1-0000-1000-8000-00805F9B34FB";
    private static final String kKitchenScaleReadUUIDString = "0000FFB2-0000-1000-8000-00805F9B34FB";

    private boolean _bWriteUser;
    private boolean _bStabilized;
    /**
     * Sent as "device_type" in every encoded command and fixed at 4 by initWorker.
     */
    private Integer _deviceType;
    /**
     * Last weight reading uploaded; created on the first weight packet and then updated in place
     * so each new packet can be compared against it.
     */
    private ICKitchenScaleData _weightData;
    /**
     * Buffers notification fragments through addData and encodes and decodes packets; every
     * callback below depends on it, so it must exist before connect is called.
     */
    private ICBleProtocol _protocolHandler;

    @Override
    public void initWorker() {
        this._bWriteUser = false;
        this._bStabilized = false;
        this._deviceType = 4;
        // Created before connect on the next line, because connection callbacks and uploads use
        // the handler.
        this._protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerKitchenScale);
        this.connect();
    }

    @Override
    public void dealloc(){
        super.dealloc();
    }

    /**
     * Acts on the status returned by addData: Perfect packets are decoded, Imperfect ones are left
     * alone while the handler waits for more bytes, and Error or VerifyError are only logged.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, String uuidRespStr) {
        if (packetData.status== ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(this.device.getMacAddr(), "packet data error");
            return;
        }
        if (packetData.status== ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            // Only the first decoded map is used; its "package_type" selects the branch below.
            List<Map<String, Object>> ret = _protocolHandler.decodeData(packetData.data, 0);
            if (ret.size() > 0) {
                Map<String, Object> r = ret.get(0);
                Integer packageType = (Integer) r.get("package_type");
                ICLoggerHandler.logInfo(this.device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(ret));
                // A 0xCC packet reports the scale's unit, and the raw Integer is uploaded only
                // when it does not exceed the oz unit's value.
                if (packageType == 0xCC) {
                    Integer uint = (Integer) r.get("unit");
                    if (uint != null) {
                        if (uint <= ICKitchenScaleUnit.ICKitchenScaleUnitOz.getValue()) {
                            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, uint);
                        }
                    }
                } else if (packageType == 0xCA || packageType == 0xCE) {
                    // The casts unbox directly, so a weight packet missing any of these keys
                    // throws instead of being skipped.
                    Integer packageStatus = (Integer) r.get("precision");
                    Integer packageWeightType = (Integer) r.get("type");
                    double packageValue1 = (double) r.get("weight");
                    int packageValue2 = (Integer) r.get("weight_lb");
                    double packageValue2_1 = (double) r.get("weight_lb_oz");
                    double packageValue3 = (double) r.get("weight_ml");
                    double packageValue4 = (double) r.get("weight_fl_oz");
                    // The user's configured unit is used unless the packet's "type" is 1, in which
                    // case the packet's own "unit" field wins.
                    Integer packageUnit = userInfo.kitchenUnit.getValue();
                    if (packageWeightType == 1) {
                        packageUnit = (Integer) r.get("unit");
                    }
                    if (this._weightData == null) {
                        this._weightData = new ICKitchenScaleData();
                    }
                    // 0xCA marks a stabilized reading and 0xCE an unstable one.
                    boolean flag = packageType == 0xCA;
                    boolean bChanged = this._weightData.isStabilized() != flag;
                    // Only the gram value is compared, with a tolerance of about 0.001 g; e.g.
                    // stored 100.0 and new 100.0005 differ by 0.0005, so this adds no change, and
                    // the lb, ml and fl oz fields are never compared.
                    bChanged |= Math.abs(packageValue1 - this._weightData.value_g) > 0.0010000000474974513;
                    // This compares the stored unit with this packet's unit before the stored
                    // unit is overwritten just below.
                    bChanged |= this._weightData.getUnit() != ICKitchenScaleUnit.value(packageUnit);
                    this._weightData.isStabilized = flag;
                    this._weightData.unit = ICKitchenScaleUnit.value(packageUnit);
                    this._weightData.unitType = 2;
                    this._weightData.value_g = packageValue1;
                    this._weightData.value_lb = packageValue2;
                    this._weightData.value_lb_oz = packageValue2_1;
                    this._weightData.value_ml = packageValue3;
                    this._weightData.value_fl_oz = packageValue4;
                    this._weightData.precision = packageStatus;
                    // Timestamp in whole seconds since the epoch.
                    this._weightData.time = System.currentTimeMillis()/1000;
                    // Uploads only on a change in stability, grams or unit, so a run of identical
                    // readings produces a single upload.
                    if(bChanged){
                        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, this._weightData.clone());
                    }
                }
            } else {
                // An empty decode result is logged as hex of the raw packet and otherwise dropped.
                ICLoggerHandler.logWarn(this.device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));
            }
        } else if (packetData.status== ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {

        } else if (packetData.status== ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(this.device.getMacAddr(), "verify data error");
        }
    }

    /**
     * Stores the unit in userInfo before writing, so later weight packets whose type is not 1 are
     * labelled with this unit. The payload is encoded with code 3 and only the first packet is
     * written.
     */
    private void updateUnit(ICKitchenScaleUnit icKitchenScaleUnit) {
        userInfo.kitchenUnit = icKitchenScaleUnit;
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "update unit=%s", icKitchenScaleUnit);
        HashMap<String, Object> keyDict = new HashMap<String, Object>();
        keyDict.put("device_type", this._deviceType);
        keyDict.put("unit", icKitchenScaleUnit.getValue());
        List<byte[]> packetArray = this._protocolHandler.encodeData(keyDict,3);
        this.writeData(packetArray.get(0),this.kKitchenScaleServiceUUIDString,this.kKitchenScaleWriteUUIDString, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Encodes the weight with code 5 and writes the first packet without response.
     */
    private void setWeight(Integer weight){
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "update weight=%d", weight);
        HashMap<String, Object> keyDict = new HashMap<String, Object>();
        keyDict.put("device_type", this._deviceType);
        keyDict.put("weight", weight);
        List<byte[]> packetArray = this._protocolHandler.encodeData(keyDict, 5);
        this.writeData(packetArray.get(0), this.kKitchenScaleServiceUUIDString, this.kKitchenScaleWriteUUIDString, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Command byte is 0xB1 plus the enum ordinal, so ordinal 2 sends 0xB3; sugar is the exception
     * and sends 0xE0. Reordering the enum changes the bytes sent. Encoded with code 1.
     */
    private void setCommand(Integer value, ICKitchenScaleNutritionFactType icKitchenScaleNutritionFactType){
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "update command=%s, value=%d", icKitchenScaleNutritionFactType, value);
        Integer cmdType = 0xB1;
        if (icKitchenScaleNutritionFactType == ICKitchenScaleNutritionFactType.ICKitchenScaleNutritionFactTypeSugar) {
            cmdType = 0xE0;
        } else {
            cmdType += icKitchenScaleNutritionFactType.ordinal();
        }
        HashMap<String, Object> keyDict = new HashMap<String, Object>();
        keyDict.put("device_type", this._deviceType);
        keyDict.put("value", value);
        keyDict.put("type", cmdType);
        List<byte[]> packetArray = this._protocolHandler.encodeData(keyDict,1);
        this.writeData(packetArray.get(0),this.kKitchenScaleServiceUUIDString,this.kKitchenScaleWriteUUIDString, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Encoded with code 4 and carries only the device type.
     */
    private void powerOff(){
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "power off");
        HashMap<String, Object> keyDict = new HashMap<String, Object>();
        keyDict.put("device_type", this._deviceType);
        List<byte[]> packetArray = this._protocolHandler.encodeData(keyDict,4);
        this.writeData(packetArray.get(0),this.kKitchenScaleServiceUUIDString,this.kKitchenScaleWriteUUIDString, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    /**
     * Tare command: encoded with code 2, device type only.
     */
    private void setShelling(){
        ICLoggerHandler.logInfo(this.device.getMacAddr(), "tare");
        HashMap<String, Object> keyDict = new HashMap<String, Object>();
        keyDict.put("device_type", this._deviceType);
        List<byte[]> packetArray = this._protocolHandler.encodeData(keyDict,2);
        this.writeData(packetArray.get(0),this.kKitchenScaleServiceUUIDString,this.kKitchenScaleWriteUUIDString, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
    }

    @Override
    public void onBleStateChange(ICBleState state) {
        // Any BLE state change ends the worker, whatever the new state is.
        this.postWorkerOver();
    }

    @Override
    public void onConnectState(ICDeviceConnectState icDeviceConnectState, Exception e) {
        // Only Connected moves on to discovery. Every other state clears the stabilized flag, ends
        // the worker and reports Disconnected.
        if (icDeviceConnectState== ICDeviceConnectState.ICDeviceConnectStateConnected) {
            this.discoverServices();
        } else {
            this._bStabilized = false;
            this.postWorkerOver();
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onDiscoverServices(List<String> services, Exception e) {
        // The discovered list and any error are ignored; characteristics are always requested for
        // the kitchen scale service.
        this.discoverCharacteristics(kKitchenScaleServiceUUIDString);
    }

    @Override
    public void onDiscoverCharacteristics(String serviceUUID, List<ICBleCharacteristicModel> characteristics, Exception e) {
        // The unit is written before notifications are enabled, and Connected is posted last, once
        // both have been issued.
        if (serviceUUID.equalsIgnoreCase(this.kKitchenScaleServiceUUIDString)) {
            updateUnit(userInfo.kitchenUnit);
            this.setNotify(true, this.kKitchenScaleServiceUUIDString, this.kKitchenScaleReadUUIDString);
            this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onUploadData(byte[] byte_data, String serviceUUID, ICBleCharacteristicModel characteristicUUID, Exception e) {
        if (serviceUUID.equalsIgnoreCase(this.kKitchenScaleServiceUUIDString)) {
            // Fragments accumulate inside the protocol handler, and the returned status tells
            // whether a full packet is ready.
            ICBleProtocolPacketData packetData = _protocolHandler.addData(byte_data);
            handlePacketData(packetData, characteristicUUID.characteristic);
        }
    }

    @Override
    public void onSettingCmdEvent(Integer packageId, ICSettingPublishEvent.ICSettingPublishCode code, Object data)
    {
        // Codes not handled below are acknowledged as Failed.
        ICSettingCallBackCode ret = ICSettingCallBackCode.ICSettingCallBackCodeFailed;

        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleUnit) {
            updateUnit((ICKitchenScaleUnit) data);
            // Success is reported as soon as the write is issued, since writes go without response
            // and no reply from the scale is awaited.
            ret = ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleTareWeight) {
            setShelling();
            ret = ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScalePowerOff) {
            powerOff();
            ret = ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleWeight) {
            setWeight((Integer) data);
            ret = ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleCMD) {
            // The data must be a map holding a nutrition fact type under "type" and an Integer
            // under "value".
            Map<String, Object> opt_data = (Map<String, Object>) data;
            ICKitchenScaleNutritionFactType icKitchenScaleNutritionFactType = (ICKitchenScaleNutritionFactType) opt_data.get("type");
            Integer value = (Integer) opt_data.get("value");
            setCommand(value, icKitchenScaleNutritionFactType);
            ret = ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        }
        // Exactly one feedback event is posted per setting command, carrying the caller's
        // packageId.
        this.postFeedBackSettingEvent(packageId, ret);
    }
}
