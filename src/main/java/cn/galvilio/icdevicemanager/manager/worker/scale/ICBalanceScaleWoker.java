/*
 * Drives a BLE scale through a single GATT service. After connecting, it discovers the FFB0
 * service, enables notifications on FFB2, then queues user info, time and unit packets that are
 * written to FFB1. Writes go through a queue of packet groups; each group is sent one packet per
 * write result, and it leaves the queue only when the scale answers with a 0xCC acknowledgement.
 * Notification bytes go to the protocol codec, and decoded weight, temperature and coordinate
 * packets become upload events on the base worker. A stabilized flag ties locked readings to
 * coordinate packets and blocks repeat locked readings until a live reading or a disconnect clears
 * it.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent.ICWUploadEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFailed;
import static cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess;
import static cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected;

/**
 * Balance scale worker, processes received data.
 */
public class ICBalanceScaleWoker extends ICBaseWorker {
    /**
     * Queue of pending write groups. Index 0 is the group being written and stays at the head
     * until a 0xCC acknowledgement removes it.
     */
    private ArrayList<ICBleWriteDataObject> _writeDatas;
    /**
     * Index of the packet last sent from the head group. writeNext increments it before use, so
     * the acknowledgement path sets it to -1 to make the next group start at 0.
     */
    private Integer _writeIndex;
    /**
     * True while a packet write is outstanding. addWriteDatas only starts writing when this is
     * false and the queue was empty.
     */
    private boolean _isWriting;

    /**
     * Set by the first successful type-3 acknowledgement, so the Connected event is posted once
     * per initWorker.
     */
    private boolean _bWriteUser;
    /**
     * True after a locked reading is posted. It blocks further locked readings and lets coordinate
     * packets through until a live 0xCE/0xAE packet or a disconnect clears it.
     */
    private boolean _bStabilized;


    /**
     * Reading built up across packets. New values are compared against it to suppress unchanged
     * reports, and it is nulled after a locked reading so the next measurement starts from a new
     * object.
     */
    private ICWeightData _weightData;
    /**
     * Last temperature reported by the scale, copied into readings that carry no temperature of
     * their own.
     */
    private double _temperature;
    /**
     * Codec for the balance-scale protocol, used to encode setting packets and to assemble and
     * decode notification bytes.
     */
    private ICBleProtocol _protocolHandler;
    /**
     * Stopped and released on dealloc and on any disconnect.
     */
    private ICTimer _delayTimer;


    /**
     * Resets all per-connection state and creates the codec before connect(), because the
     * connection callbacks use both the codec and the write queue.
     */
    @Override
    public void initWorker() {
        ICLoggerHandler.logDebug(this.getClass().getName(), "scanInfo: " + scanInfo.macAddr);
        _isWriting = false;
        _temperature = 0.0;
        _writeDatas = new ArrayList<>();
        _writeIndex = 0;
        _bWriteUser = false;
        _bStabilized = false;
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerBalanceScale);
        connect();
    }

    @Override
    public void dealloc() {
        // Stops any pending delay timer before the base class tears the worker down.
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    /**
     * Queues packets under event id 0. onSettingCmdEvent replaces the id afterwards when a caller
     * needs feedback for its request.
     */
    private void addWriteDatasNoEventId(List<byte[]> writeDatas) {
        ICBleWriteDataObject model = new ICBleWriteDataObject();
        model.eventId = 0;
        model.datas = writeDatas;
        addWriteDatas(model);
    }

    /**
     * Ignores null or empty groups, so an encoder that returns no packets queues nothing. When
     * another group is already queued, the new group waits for the head's acknowledgement to reach
     * writeNext.
     */
    private void addWriteDatas(ICBleWriteDataObject model) {
        if (model == null) return;
        if (model.datas.size() == 0) return;
        Integer count = _writeDatas.size();
        _writeDatas.add(model);
        if (!_isWriting) {
            // Only an empty queue starts a write here; a non-empty idle queue means the head group
            // is sent and still awaiting its 0xCC acknowledgement.
            if (count == 0) {
                _writeIndex = 0;
                List<byte[]> writeData = _writeDatas.get(0).datas;
                _isWriting = true;
                writeData(writeData.get(_writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
            }
        }
    }

    /**
     * Advances through the head group, called after each write result and after each
     * acknowledgement. Example with a two-packet head: index 0 is written, a result sends index 1,
     * the next result makes the index 2, which is at least 2, so the index resets to 0 and writing
     * stops. The group is not removed here.
     */
    private void writeNext() {
        if (_writeDatas.size() == 0) {
            _writeIndex = 0;
            _isWriting = false;
            return;
        }
        _writeIndex++;
        List<byte[]> writeData = null;
        // Cleared first so the flag is false on every path that sends no packet below.
        _isWriting = false;
        ICBleWriteDataObject model = _writeDatas.get(0);
        writeData = model.datas;
        if (_writeIndex >= writeData.size()) {
            _writeIndex = 0;
            writeData = null;
        }
        if (writeData != null) {
            _isWriting = true;
            writeData(writeData.get(_writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }

    }

    /**
     * Only Perfect packets are decoded; Imperfect ones wait for more bytes, and Error and
     * VerifyError are just logged.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, String sourceUUID) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            List<Map<String, Object>> dataList = _protocolHandler.decodeData(packetData.data, 0);
            if (dataList.size() <= 0) {
                ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));
                return;
            }
            // Only the first decoded map is used, even if decodeData returned several.
            Map<String, Object> decodeDataObj = dataList.get(0);
            ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(dataList));
            Integer packageType = (Integer) decodeDataObj.get("package_type");
            // package_type selects the branch, and any unlisted type is ignored.
            switch (packageType) {
                // Acknowledgement of the head write group. An acknowledgement that arrives with an
                // empty queue is ignored.
                case 0xCC: {
                    Integer type = (Integer) decodeDataObj.get("type");
                    Integer state = (Integer) decodeDataObj.get("state");
                    ICLoggerHandler.logDebug(ICBalanceScaleWoker.class.getName(), "type : " + type + "\t" + state);
                    if (_writeDatas.size() > 0) {
                        ICBleWriteDataObject model = _writeDatas.get(0);
                        // For types 2, 3 and 4, a state of 0 means failure and any other state
                        // means success. The head group's event id receives that code, and other
                        // types remove the group without feedback.
                        if (type == 2 || type == 3 || type == 4) {
                            ICSettingCallBackCode code = ICSettingCallBackCodeSuccess;
                            if (state == 0) {
                                code = ICSettingCallBackCodeFailed;
                            }
                            // The Connected event waits for the first successful type-3
                            // acknowledgement, so the app sees the device as connected only after
                            // the scale accepted a setting.
                            if (type == 3 && !_bWriteUser) {
                                if (code == ICSettingCallBackCodeSuccess) {
                                    _bWriteUser = true;
                                    postWorkerEvent(ICWUploadEventType.ICWUploadEventTypeConnected, null);
                                }
                            }
                            postFeedBackSettingEvent(model.eventId, code);
                        }
                        // With -1 here, writeNext increments to 0 and writes the first packet of
                        // the group that becomes the new head, or goes idle if none remains.
                        _writeIndex = -1;
                        _writeDatas.remove(0);
                        writeNext();
                    }
                }
                break;
                // Locked reading, posted once per stabilization. It is sent as a clone, then
                // _weightData is nulled so later live packets compare against a new object.
                case 0xCA: // 锁定数据
                case 0xAA: {
                    if (_bStabilized) return;
                    if (_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = userInfo.bfaType;
                    }
                    _bStabilized = true;
                    _weightData.isStabilized = true;
                    double weight_kg = (Double) decodeDataObj.get("weight_kg");
                    double weight_lb = (Double) decodeDataObj.get("weight_lb");
                    Integer weight_st = (Integer) decodeDataObj.get("weight_st");
                    double weight_st_lb = (Double) decodeDataObj.get("weight_st_lb");
                    int weight_g = (int) decodeDataObj.get("weight_g");
                    Integer kg_scale_division = (Integer) decodeDataObj.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) decodeDataObj.get("lb_scale_division");
                    Integer precision = (Integer) decodeDataObj.get("precision");
                    Integer has_temperature = (Integer) decodeDataObj.get("has_temperature");
                    if (has_temperature == 1) {
                        double temperature = (Double) decodeDataObj.get("temperature");
                        // Temperature is taken only when it differs from the reading's own value
                        // by more than 0.001.
                        if (Math.abs(temperature - _weightData.temperature) > 0.001f) {
                            _temperature = temperature;
                            _weightData.temperature = _temperature;
                        }
                    }
                    _weightData.weight_g = weight_g;
                    _weightData.kg_scale_division = kg_scale_division;
                    _weightData.lb_scale_division = lb_scale_division;
                    _weightData.precision_kg = precision;
                    _weightData.precision_st_lb = precision;
                    _weightData.precision_lb = precision;
                    _weightData.weight_kg = weight_kg;
                    _weightData.weight_lb = weight_lb;
                    _weightData.weight_st = weight_st;
                    _weightData.weight_st_lb = weight_st_lb;
                    // Without a temperature in this packet, the last known temperature from an
                    // earlier packet is used.
                    _weightData.temperature = _temperature;
                    // Whole seconds since the Unix epoch.
                    _weightData.time = System.currentTimeMillis() / 1000;
                    postWorkerEvent(ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                    _weightData = null;
                }
                break;
                // Live reading: clears stabilization and posts only on change. For 0xCE, a weight
                // change over 0.0001 kg or, when present, a temperature change over 0.001 triggers
                // a post; 0xAE checks weight only. Example: last 60.00 kg, new 60.00 kg with the
                // same temperature posts nothing, while 60.10 kg posts with isStabilized false.
                case 0xCE:
                case 0xAE: {
                    _bStabilized = false;
                    if (_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = userInfo.bfaType;
                    }
                    double weight_kg = (Double) decodeDataObj.get("weight_kg");
                    double weight_lb = (Double) decodeDataObj.get("weight_lb");
                    Integer weight_st = (Integer) decodeDataObj.get("weight_st");
                    double weight_st_lb = (Double) decodeDataObj.get("weight_st_lb");
                    Integer precision = (Integer) decodeDataObj.get("precision");
                    Integer has_temperature = (Integer) decodeDataObj.get("has_temperature");

                    int weight_g = (int) decodeDataObj.get("weight_g");
                    Integer kg_scale_division = (Integer) decodeDataObj.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) decodeDataObj.get("lb_scale_division");

                    boolean _b = false;
                    if (packageType == 0xCE) {
                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                            _b = true;
                        }
                        if (has_temperature == 1) {
                            double temperature = (Double) decodeDataObj.get("temperature");
                            if (Math.abs(temperature - _weightData.temperature) > 0.001f) {
                                _temperature = temperature;
                                _weightData.temperature = _temperature;
                                _b = true;
                            }
                        }
                    } else if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        _b = true;
                    }
                    if (_b) {
                        _weightData.weight_g = weight_g;
                        _weightData.kg_scale_division = kg_scale_division;
                        _weightData.lb_scale_division = lb_scale_division;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.precision_kg = precision;
                        _weightData.precision_st_lb = precision;
                        _weightData.precision_lb = precision;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;
                        _weightData.time = System.currentTimeMillis() / 1000;
                        _weightData.isStabilized = false;
                        postWorkerEvent(ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                    }
                }
                break;
                // Always records the temperature, even when the weight is unchanged and nothing is
                // posted. The reading is posted only when the weight moves by more than 0.0001 kg,
                // and this packet leaves _bStabilized unchanged.
                case 0xA9: {
                    _temperature = (Double) decodeDataObj.get("temperature");
                    double weight_kg = (Double) decodeDataObj.get("weight_kg");
                    double weight_lb = (Double) decodeDataObj.get("weight_lb");
                    Integer weight_st = (Integer) decodeDataObj.get("weight_st");
                    double weight_st_lb = (Double) decodeDataObj.get("weight_st_lb");
                    int weight_g = (int) decodeDataObj.get("weight_g");
                    Integer kg_scale_division = (Integer) decodeDataObj.get("kg_scale_division");
                    Integer lb_scale_division = (Integer) decodeDataObj.get("lb_scale_division");
                    Integer precision = (Integer) decodeDataObj.get("precision");
                    if (_weightData == null) {
                        _weightData = new ICWeightData();
                        _weightData.bfa_type = userInfo.bfaType;
                    }
                    _weightData.temperature = _temperature;

                    if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                        _weightData.weight_g = weight_g;
                        _weightData.kg_scale_division = kg_scale_division;
                        _weightData.lb_scale_division = lb_scale_division;
                        _weightData.precision_kg = precision;
                        _weightData.precision_st_lb = precision;
                        _weightData.precision_lb = precision;
                        _weightData.weight_kg = weight_kg;
                        _weightData.weight_lb = weight_lb;
                        _weightData.weight_st = weight_st;
                        _weightData.weight_st_lb = weight_st_lb;
                        _weightData.temperature = _temperature;
                        _weightData.isStabilized = false;
                        _weightData.time = System.currentTimeMillis() / 1000;
                        postWorkerEvent(ICWUploadEventType.ICWUploadEventTypeUploadData, _weightData.clone());
                    }
                }
                break;
                // Coordinates are forwarded only while a locked reading is in effect, that is
                // between a locked packet and the next live packet or disconnect.
                case 0xC1: {
                    if (!_bStabilized)  return;
                    Integer x = (Integer) decodeDataObj.get("x");
                    Integer y = (Integer) decodeDataObj.get("y");
                    ICCoordData model = new ICCoordData();
                    model.setTime(System.currentTimeMillis() / 1000);
                    model.setX(x);
                    model.setY(y);
                    postWorkerEvent(ICWUploadEventType.ICWUploadEventTypeUploadData, model);
                }
                break;
            }
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            // 等待数据
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
        }
    }

    /**
     * Gives the device_type code sent with every setting packet. Balance and fat scales give 2 for
     * connect-type communication and 0 otherwise; fat scales with temperature give 3 or 1; all
     * other types give 0.
     */
    private Integer getDeviceType() {
        switch (scanInfo.type) {
            case ICDeviceTypeBalance:
                if (scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 2;
                }
                return 0;
            case ICDeviceTypeFatScale:
                if (scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 2;
                }
                return 0;
            case ICDeviceTypeFatScaleWithTemperature:
                if (scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
                    return 3;
                }
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Encoded with command 0x02. Sex is sent as its enum ordinal, so reordering that enum's
     * constants changes the byte the scale receives.
     */
    private void updateUserInfo() {
        // user info
        HashMap<String, Object> configInput = new HashMap<>();
        configInput.put("device_type", getDeviceType());
        configInput.put("sex", userInfo.sex.ordinal());
        configInput.put("age", userInfo.age);
        configInput.put("height", userInfo.height);
        configInput.put("user_index", userInfo.userIndex);
        List<byte[]> userConfigPacketList = _protocolHandler.encodeData(configInput, 0x02);
        addWriteDatasNoEventId(userConfigPacketList);
    }

    private void updateTime() {
        // time (s)
        HashMap<String, Object> timeConfigInput = new HashMap<>();
        timeConfigInput.put("device_type", getDeviceType());
        // The int cast keeps the epoch seconds in 32 bits for the encoder.
        int time = (int) (System.currentTimeMillis() / 1000);
        timeConfigInput.put("time", time);
        List<byte[]> timeConfigPacketList = _protocolHandler.encodeData(timeConfigInput, 0x03);
        addWriteDatasNoEventId(timeConfigPacketList);
    }

    private void updateUnit(ICWeightUnit unit) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "update weight unit:%s", unit);
        // unit
        HashMap<String, Object> unitConfigInput = new HashMap<>();
        unitConfigInput.put("device_type", getDeviceType());
        // Sends the unit's own value, not its ordinal.
        unitConfigInput.put("unit", unit.getValue());
        List<byte[]> unitConfigPacketList = _protocolHandler.encodeData(unitConfigInput, 0x04);
        addWriteDatasNoEventId(unitConfigPacketList);
    }


    /**
     * 蓝牙状态改变
     *
     * @param bleState
     */
    @Override
    public void onBleStateChange(ICBleState bleState) {
        // Any Bluetooth state change ends the worker, whatever the new state is.
        postWorkerOver();
    }


    /**
     * 链接状态
     *
     * @param connectState
     * @param err
     */
    @Override
    public void onConnectState(ICDeviceConnectState connectState, Exception err) {
        // A Connected report with an error cancels the connection instead of going on. Errors with
        // other states fall through to the disconnect path.
        if (err != null) {
            if (connectState == ICDeviceConnectState.ICDeviceConnectStateConnected) {
                cancelConnect();
                return;
            }
        }

        if (connectState == ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            _bStabilized = false;
            postWorkerOver();
            postWorkerEvent(ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * 发现服务
     *
     * @param serviceUuids
     * @param err
     */
    @Override
    public void onDiscoverServices(List<String> serviceUuids, Exception err) {
        // Ignores the reported list and the error, and always asks for the characteristics of
        // FFB0.
        discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
    }

    /**
     * 发现服务下面的特征
     *
     * @param serviceUuid
     * @param characteristicStrings
     * @param err
     */
    @Override
    public void onDiscoverCharacteristics(String serviceUuid, List<ICBleCharacteristicModel> characteristicStrings, Exception err) {
        // Notifications are enabled before the three settings are queued. User info goes out
        // first; the time and unit groups wait in the queue, each released by the previous group's
        // acknowledgement.
        if (serviceUuid.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            updateUserInfo();
            updateTime();
            updateUnit(userInfo.weightUnit);
        }
    }

    @Override
    public void onUploadData(byte[] data, String serviceUuid, ICBleCharacteristicModel characteristicModel, Exception err) {
        if (serviceUuid.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            // The codec reports whether a whole packet is ready. Partial results fall into the
            // Imperfect branch until later notifications complete them.
            ICBleProtocolPacketData packetData = _protocolHandler.addData(data);
            handlePacketData(packetData, characteristicModel.characteristic);
        }
    }

    @Override
    public void onWriteResult(String serviceUuid, ICBleCharacteristicModel modelCh, Exception err) {
        // Advances on every write result, including failed ones, because err is not checked.
        writeNext();
    }

    @Override
    public void onUpdateUserInfo(ICUserInfo oldInfo, ICUserInfo newInfo) {
        // Queues a new user info group. It is sent at once only if the queue is idle and empty.
        updateUserInfo();
    }


    @Override
    public void onSettingCmdEvent(Integer seq, ICSettingPublishEvent.ICSettingPublishCode cmdEvent, Object params) {
        // The queue size before encoding is the index where the new unit group lands, so seq is
        // attached to that group and returned in its 0xCC feedback. If encoding yields no packets,
        // no group is added and no feedback follows.
        if (cmdEvent == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICWeightUnit unit = (ICWeightUnit) params;
            int count = _writeDatas.size();
            updateUnit(unit);
            if (_writeDatas.size() > count) {
                _writeDatas.get(count).eventId = seq;
            }
        } else {
            // Every other setting command gets an immediate not-supported reply.
            self.postFeedBackSettingEvent(seq, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        }
    }
}
