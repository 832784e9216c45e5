/*
 * Drives a Bluetooth LE kitchen scale. After connecting, it discovers the scale's service, enables
 * notifications and writes a user-info packet carrying the current time and UTC offset.
 * Notification bytes are fed to a kitchen-scale protocol handler, and each complete, verified
 * packet is decoded into a map and dispatched by its package_type. A device-info packet is stored
 * and acknowledged; a weight packet updates a reused ICKitchenScaleData and posts a clone of it
 * only when something changed. Setting requests from outside become encoded setting packets
 * written with response. Weight handling needs device info first; until it arrives, every decoded
 * packet makes the user info be sent again.
 */
package cn.galvilio.icdevicemanager.manager.worker.kitchen;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ICKitchenScaleGeneralWorker extends ICBaseWorker {

    /**
     * Every command is written to the write characteristic, and notifications are enabled on the
     * notify characteristic. Incoming data is accepted by matching the service UUID only.
     */
    private static final String KitchenScaleServiceUUID = "0000FFB0-0000-1000-8000-00805F9B34FB";
    private static final String KitchenScaleServiceWriteUUID = "0000FFB1-0000-1000-8000-00805F9B34FB";
    private static final String KitchenScaleServiceNotifyUUID = "0000FFB2-0000-1000-8000-00805F9B34FB";

    private boolean _bWriteUser;
    private boolean _bStabilized;
    /**
     * Sent as "device_type" in every encoded packet: user info, settings and app replies.
     */
    private Integer _deviceType;
    /**
     * Decoded 0xA0 packet. It stays null until the scale reports device info, is passed back into
     * decodeData for every later packet, and its "funInfo" map supplies unitType for weight data.
     */
    private Map<String,Object> deviceInfoDict;

    private ICBleProtocol _protocolHandler;
    /**
     * Created on the first weight packet and then kept, so each new reading is compared with the
     * previous one to decide whether to post.
     */
    private ICKitchenScaleData _weightData;

    @Override
    public void initWorker() {
        _bWriteUser = false;
        _bStabilized = false;
        _deviceType = 64;
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerKitchenScaleGeneral);

        connect();


    }

    @Override
    public void dealloc() {
        super.dealloc();
    }

    private void handlePacketData(ICBleProtocolPacketData data, String characteristic) {
        List< Map<String,Object> > ret;
        Integer cmd;
        Integer weight_mg;
        Integer state;
        Integer flag;
        Double weight_g;
        Double weight_oz;
        Integer precision;
        Integer unit, val_int;
        Double weight_ml_milk;

        Double weight_ml, weight_floz_us, weight_floz_uk, weight_floz_milk_us, weight_floz_milk_uk;

        Integer precision_g, precision_ml_milk, precision_ml, precision_floz_us, precision_floz_uk, precision_floz_milk_us, precision_floz_milk_uk;
        Integer precision_lboz, precision_oz, isTare;

        Integer weight_lboz_lb;
        Double weight_lboz_oz;

        Integer package_type;

        Map<String,Object> funInfo;

        // Only a Perfect packet goes on to decoding. Imperfect and unknown statuses return
        // silently, while Error and VerifyError also log a warning.
        ICBleProtocolPacketData.ICBlePacketStatus status = data.status;
        if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(),"packet data error");
            return;
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {

        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            return;
        } else if (status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(),"verify data error");
            return;
        } else {
            return;
        }

        // Only the first decoded map is used. Before device info arrives, deviceInfoDict is null
        // here.
        ret = _protocolHandler.decodeData(data.data, 0, deviceInfoDict);
        if (ret.size() > 0) {

            Map<String, Object> dict = ret.get(0);

            package_type = (Integer) dict.get("package_type");

            ICLoggerHandler.logInfo(device.getMacAddr(),"decode data:%s", ICCommon.convertArrayToString(ret));

            // Device info is stored before the null check below, so the 0xA0 packet itself passes
            // that check and then matches none of the type branches. The scale gets an app reply
            // of type 0xA0 with status 1.
            if (package_type == 0xA0) {
                deviceInfoDict = dict;

                setAppReply(0xA0,1);
            }

            // no device info received yet, send the user info again
            if (deviceInfoDict == null) {
                setUserInfo();
                return;
            }

            if (package_type == 0xA1) {
                state = (Integer)dict.get("state");
                cmd = (Integer)dict.get("cmd");
                if (cmd == 208) {
                    state.intValue();
                } else if (cmd == 210) {
                    state.intValue();
                }
            } else if (package_type == 0xA6) {
                // weighting data...
                weight_mg = (Integer) dict.get("weight_mg");
                weight_g = (Double) dict.get("weight_g");

                weight_ml = (Double) dict.get("weight_ml");
                weight_oz = (Double) dict.get("weight_oz");

                weight_lboz_lb = (Integer)dict.get("weight_lboz_lb");
                weight_lboz_oz = (Double)dict.get("weight_lboz_oz");

                weight_ml_milk = (Double) dict.get("weight_ml_milk");

                weight_floz_us = (Double)dict.get("weight_floz_us");

                weight_floz_uk = (Double)dict.get("weight_floz_uk");

                weight_floz_milk_us = (Double)dict.get("weight_floz_milk_us");

                weight_floz_milk_uk = (Double)dict.get("weight_floz_milk_uk");

                precision_g = (Integer)dict.get("precision_g");
                precision_ml = (Integer)dict.get("precision_ml");
                precision_lboz = (Integer)dict.get("precision_lboz");
                precision_oz = (Integer)dict.get("precision_oz");

                precision_ml_milk = (Integer)dict.get("precision_ml_milk");
                precision_floz_us = (Integer)dict.get("precision_floz_us");
                precision_floz_uk = (Integer)dict.get("precision_floz_uk");
                precision_floz_milk_us = (Integer)dict.get("precision_floz_milk_us");
                precision_floz_milk_uk = (Integer)dict.get("precision_floz_milk_uk");

                unit = (Integer)dict.get("unit");
                state = (Integer)dict.get("state");
                flag = (Integer)dict.get("flag");
                isTare = (Integer)dict.get("isTare");

                // unit in use before this packet
                int curUnit = userInfo.kitchenUnit.getValue();
                // Unboxed comparison of the packet's unit code with the current one. For example,
                // if the current unit is 0 and the packet carries 3, kitchenUnit becomes value(3).
                // An upload event carrying the raw code 3 is posted before any weight upload.
                if (unit != curUnit) {
                    userInfo.kitchenUnit = ICConstant.ICKitchenScaleUnit.value(unit);
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,unit);
                }

                // A stable reading of exactly 0 mg is treated as unstable. With weight_mg 0 and
                // state 1, state becomes 0 and isStabilized is false.
                if (weight_mg == 0 && state == 1) {
                    state = 0;
                }
                // change data...

                if (_weightData == null) {
                    _weightData = new ICKitchenScaleData();
                }

                // A reading counts as changed if the stability flips, the weight differs by at
                // least 1 mg, or the stored unit differs from the user's unit. The weight is an
                // integer, so any difference at all qualifies.
                boolean bChange = false;

                boolean isStabilized = (state == 1) ? true : false;
                if (_weightData.isStabilized() != isStabilized ) {
                    bChange = true;
                }

                if (Math.abs(weight_mg - _weightData.value_mg) >= 1) {
                    bChange = true;
                }

                if (_weightData.getUnit() != userInfo.kitchenUnit) {
                    bChange = true;
                }

                // unit_type
                funInfo = (Map<String, Object>) deviceInfoDict.get("funInfo");
                val_int = (Integer) funInfo.get("unitType");

                _weightData.isStabilized = isStabilized;
                _weightData.unit = userInfo.kitchenUnit;



                _weightData.unitType = val_int;
                _weightData.isTare = (isTare == 1) ? true : false;
                _weightData.isNegative = (flag == 1) ? true : false;
                // A provisional value; it is replaced below by the precision chosen for the
                // packet's unit.
                _weightData.precision = precision_lboz;

                _weightData.precision_g = precision_g;
                _weightData.precision_ml = precision_ml;
                _weightData.precision_lboz = precision_lboz;
                _weightData.precision_oz = precision_oz;
                _weightData.precision_ml_milk = precision_ml_milk;
                _weightData.precision_floz_us = precision_floz_us;
                _weightData.precision_floz_uk = precision_floz_uk;
                _weightData.precision_floz_milk_us = precision_floz_milk_us;
                _weightData.precision_floz_milk_uk = precision_floz_milk_uk;

                // Picks the precision for this packet's unit. Code 4 has fixed precision 0, and
                // unknown codes fall back to the lb:oz precision.
                switch (unit) {
                    case 0:
                        precision = precision_g;
                        break;
                    case 1:
                        precision = precision_ml;
                        break;
                    case 2:
                        precision = precision_lboz;
                        break;
                    case 3:
                        precision = precision_oz;
                        break;
                    case 4:
                        precision = 0;
                        break;
                    case 5:
                        precision = precision_ml_milk;
                        break;
                    case 6:
                        precision = precision_floz_us;
                        break;
                    case 7:
                        precision = precision_floz_milk_uk;
                        break;
                    default:
                        precision = precision_lboz;
                }
                _weightData.precision = precision;
                _weightData.value_mg = weight_mg;
                _weightData.value_g = weight_g;
                _weightData.value_oz = weight_oz;
                _weightData.value_lb = weight_lboz_lb;
                _weightData.value_lb_oz = weight_lboz_oz;
                _weightData.value_ml = weight_ml;
                _weightData.value_ml_milk = weight_ml_milk;

                _weightData.value_fl_oz = weight_floz_us;
                _weightData.value_fl_oz_uk = weight_floz_uk;
                _weightData.value_fl_oz_milk = weight_floz_milk_us;
                _weightData.value_fl_oz_milk_uk = weight_floz_milk_uk;

                // Seconds since the epoch.
                _weightData.time = System.currentTimeMillis()/1000;

                // The fields above are updated whether or not anything changed, so the next packet
                // is compared with the latest values. Only a change produces an upload.
                if (bChange) {
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                }

            } else if (package_type == 0xA8) {
                // Packets of type 0xA8 are acknowledged with an app reply, status 1, and not
                // otherwise processed.
                setAppReply(0xA8, 1);
            }

        }else{
            // An empty decode result is logged along with the raw packet bytes in hex.
            ICLoggerHandler.logWarn(device.getMacAddr(),"decode failed:%s", ICCommon.byte2hex(data.data));
        }
    }

    /**
     * Encodes command 0xD0 with the device type, the current time and the UTC offset, and writes
     * the first encoded chunk. It runs after characteristic discovery, and again for each decoded
     * packet while device info is missing.
     */
    private void setUserInfo() {

        ICLoggerHandler.logInfo(device.getMacAddr(),"set user info");

        Integer time = (int)(System.currentTimeMillis()/1000);
        // getRawOffset is in milliseconds and leaves out daylight saving. For UTC+8 it gives
        // 28800000.
        int utc_offset = TimeZone.getDefault().getRawOffset();

        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put("device_type",_deviceType);
        dict.put("time",time);
        dict.put("utc_offset",utc_offset);


        List<byte[]> list = _protocolHandler.encodeData(dict, 0xD0);
        byte[] data = list.get(0);


        writeData(data, KitchenScaleServiceUUID, KitchenScaleServiceWriteUUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    };

    /**
     * Encodes command 0xD2 from a setting type and a parameter. onSettingCmdEvent uses type 0 for
     * tare, 1 for power off, 2 for unit, 3 for weight and 0xFF for factory.
     */
    private void setSetting(Integer type, int param) {
        ICLoggerHandler.logInfo(device.getMacAddr(),"set setting=%d, param=%d", type,
                param);


        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put("device_type",_deviceType);
        dict.put("type",type);

        dict.put("param",param);


        List<byte[]> list = _protocolHandler.encodeData(dict, 0xD2);
        byte[] data = list.get(0);

        writeData(data, KitchenScaleServiceUUID, KitchenScaleServiceWriteUUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    /**
     * Encodes command 0xD1 to acknowledge a received packet type with a status. Here it is used
     * for 0xA0 and 0xA8, always with status 1.
     */
    private void setAppReply(Integer type, int status) {
        ICLoggerHandler.logInfo(device.getMacAddr(),"set app reply=%d, status=%d", type,
                status);

        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put("device_type",_deviceType);
        dict.put("type",type);

        dict.put("status",status);


        List<byte[]> list = _protocolHandler.encodeData(dict, 0xD1);
        byte[] data = list.get(0);

        writeData(data, KitchenScaleServiceUUID, KitchenScaleServiceWriteUUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
    }

    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        // Any Bluetooth state change ends the worker.
        postWorkerOver();
    }

    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception e) {
        // Only a connected state moves setup forward. Every other state clears the stabilized
        // flag, ends the worker and posts a disconnected event.
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        }else {
            _bStabilized = false;
            postWorkerOver();

            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected,null);
        }
    }

    @Override
    public void onDiscoverServices(List<String> serviceUUIDs, Exception e) {

        // The discovered list and the error are not examined; characteristics of the scale service
        // are always requested.
        discoverCharacteristics(KitchenScaleServiceUUID);

    }

    @Override
    public void onDiscoverCharacteristics(String serviceUUID, List<ICBleCharacteristicModel> characteristics, Exception e) {
        if (serviceUUID.equalsIgnoreCase(KitchenScaleServiceUUID)) {

            // Notifications are requested before the user-info packet is written, so that the
            // scale's replies come back on the notify characteristic.
            setNotify(true,
                    KitchenScaleServiceUUID,
                    KitchenScaleServiceNotifyUUID);


            setUserInfo();
            // The connected event is posted only once the scale service's characteristics are
            // found, not at link connection.
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }


    @Override
    public void onUploadData(byte[] data, String serviceUUID, ICBleCharacteristicModel characteristicModel, Exception e) {
        if (serviceUUID.equalsIgnoreCase(KitchenScaleServiceUUID)) {
            // addData accumulates bytes across notifications, and the status of the returned
            // packet data tells whether a full packet is ready.
            handlePacketData(_protocolHandler.addData(data), characteristicModel.characteristic);
        }
    }

    @Override
    public void onSettingCmdEvent(Integer settingType, ICSettingPublishEvent.ICSettingPublishCode code, Object object) {

        // Any code not matched below keeps this default and is reported as not supported.
        ICConstant.ICSettingCallBackCode callBackCode = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport;



        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleUnit) {
            // The object must be an ICKitchenScaleUnit; its numeric code is sent as setting type
            // 2.
            ICConstant.ICKitchenScaleUnit unit = (ICConstant.ICKitchenScaleUnit) object;
            int value = unit.getValue();
            setSetting(2, value);

            callBackCode = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleTareWeight) {

            setSetting(0, 0);
            callBackCode = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;

        }else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScalePowerOff) {
            setSetting(1, 0);
            callBackCode = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        }else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleWeight) {
            // The object must be an Integer, which is sent as the parameter of setting type 3.
            Integer value = (Integer)object;

            setSetting(3, value);
            callBackCode = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        }
        else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetKitchenScaleFactory) {

            // Factory reset uses setting type 0xFF with parameter 0.
            setSetting(0xFF, 0);
            callBackCode = ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
        }


        // Feedback is posted for every code, with the result set above.
        postFeedBackSettingEvent(settingType,callBackCode);
    }
}
