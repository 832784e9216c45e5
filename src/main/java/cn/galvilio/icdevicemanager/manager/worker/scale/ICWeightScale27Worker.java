/*
 * Drives one scale over Bluetooth LE or from its advertisements. It turns protocol packets into
 * measurement events and sends user and settings data back. In connect mode, service discovery
 * turns on notifications on FFB2 and sends user list and info packets to FFB1; notifications, and
 * in broadcast mode the manufacturer data from scans, go through the shared protocol handler into
 * handlePacketData. A live measurement moves through weight, optional balance, impedance and
 * optional heart-rate packets, which share _weightData, _weightDataCopy, _weightCenterData and
 * several flags, while a five-second timer closes the measurement if later packets do not arrive.
 * Writes with response go out one packet at a time, each onWriteResult calling writeNext, and
 * history packets become separate records outside the live session.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICMeasureStep;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUUploadDataExModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Relies on members inherited from ICBaseWorker (self, scanInfo, userInfo, userInfoList, device,
 * state, bStop) and on its connect, scan, discovery, notify and write calls.
 */
public class ICWeightScale27Worker extends ICBaseWorker {
    /**
     * True from the moment an impedance result is posted with HrStart until the heart-rate result
     * is posted; a disconnect in that window finishes the measurement with hr 0.
     */
    boolean _isMeasureHr;
    private ICBleProtocol _protocolHandler;
    /**
     * Set once MeasureOver has been posted for the current stable weight; while set, heart-rate
     * packets are ignored. A state-0 weight packet clears it.
     */
    boolean _isCall;
    /**
     * Started by a stable weight on scales other than plain weight scales; balance, impedance and
     * heart-rate packets, disconnects and dealloc stop it.
     */
    private ICTimer _delayTimer;
    /**
     * True once a stable weight packet has been handled in this session; further stable packets
     * are then ignored until a state-0 weight packet or a disconnect clears it.
     */
    boolean _bStabilized;
    /**
     * Taken from supportPh of the stable weight packet; decides whether balance packets are
     * awaited before AdcStart is posted.
     */
    boolean _isSupportPH;
    /**
     * Copied into results as their temperature; initWorker sets it to 0.
     */
    double _temperature;
    /**
     * The measurement being built across packets, null when no session is open; every live step
     * posts a clone of it rather than the object itself.
     */
    ICWeightData _weightData;
    /**
     * Points to the same object as _weightData at stabilization, not a copy, and supplies the
     * total weight_g, weight_kg, weight_lb and precisions for balance packets; null outside that
     * phase.
     */
    ICWeightData _weightDataCopy;
    /**
     * Non-null while balance packets are expected; keeps the last left/right split so repeated
     * unstable readings can be skipped.
     */
    ICWeightCenterData _weightCenterData;

    @Override
    public void initWorker() {
        _isCall = false;
        _temperature = 0;
        _isSupportPH = false;
        _isSupportHR = false;
        _isWriteWithResp = true;
        _isMeasureHr = false;
        _bWriteUser = false;
        _bStabilized = false;
        _isWriting = false;
        _writeDatas = new ArrayList<>();
        _writeIndex = 0;
        // All decoding of incoming bytes and encoding of outgoing packets in this worker goes
        // through this single instance.
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScaleNew2);
        if (self.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            startScan();
        } else {
            connect();
        }
    }

    @Override
    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    /**
     * Wraps a packet batch with event id 0 for the write queue; updateInfo, configWifi and
     * updateUserList call it only when _isWriteWithResp is set.
     */
    private void addWriteDatasNoEventId(List<byte[]> datas) {
        ICBleWriteDataObject obj = new ICBleWriteDataObject();
        obj.eventId = 0;
        obj.datas = datas;
        addWriteDatas(obj);
    }

    /**
     * Appends a batch to _writeDatas. With responses on, writing starts here only when the queue
     * was empty and idle, sending packet 0 of the head batch; otherwise the batch waits until
     * writeNext reaches it. Null or empty batches are logged and dropped so they cannot stall the
     * queue. Without responses, the first packet of the head batch is written directly.
     */
    private void addWriteDatas(ICBleWriteDataObject obj) {
        if (obj == null || obj.datas.size() == 0) {
            ICLoggerHandler.logWarn(device.macAddr, "write data is empty");
            return;
        }
        // A size of 0 before adding means no write is in flight, so no pending write result will
        // call writeNext and this batch must be started here.
        int beginCount = _writeDatas.size();
        _writeDatas.add(obj);
        if (_isWriteWithResp && !_isWriting && beginCount == 0) {
            _writeIndex = 0;
            List<byte[]> writeDatas = _writeDatas.get(0).datas;
            _isWriting = true;
            byte[] v = writeDatas.get(_writeIndex);

            writeData(v, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        } else if (_isWriteWithResp == false) {
            byte[] v = _writeDatas.get(0).datas.get(0);
            writeData(v, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
        }
    }

    /**
     * Advances the queue after each write result: it moves to the next packet of the head batch,
     * or drops the finished batch and starts packet 0 of the next one. Example with batch A of 2
     * packets and B of 1: addWriteDatas sends A[0], the first result sends A[1], the next finds
     * index 2 past A so A is removed and B[0] sent, and the last removes B and leaves _isWriting
     * false.
     */
    private void writeNext() {
        // Nothing queued, such as a write result arriving after the queue drained: reset and stay
        // idle.
        if (_writeDatas.size() == 0) {
            _writeIndex = 0;
            _isWriting = false;
            return;
        }
        _writeIndex++;
        _isWriting = false;
        List<byte[]> writeDatas = null;
        if (_writeDatas.size() != 0) {
            writeDatas = _writeDatas.get(0).datas;
            // Head batch finished: remove it and reset the index so the next batch starts at its
            // first packet.
            if (_writeIndex >= writeDatas.size()) {
                _writeIndex = 0;
                _writeDatas.remove(0);
                if (_writeDatas.size() != 0) {
                    writeDatas = _writeDatas.get(0).datas;
                } else {
                    writeDatas = null;
                }
            }
        }
        // Null here means the queue has just emptied, leaving _isWriting false so the next
        // addWriteDatas starts a fresh write.
        if (writeDatas != null) {
            _isWriting = true;
            byte[] v = writeDatas.get(_writeIndex);
            writeData(v, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }


    /**
     * Every live-measurement step is posted through here as an UploadDataEx worker event carrying
     * the step and its payload.
     */
    private void postUploadData(ICMeasureStep step, Object data) {
        ICWUUploadDataExModel model = new ICWUUploadDataExModel();
        model.step = step;
        model.model = data;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDataEx, model);
    }



    /**
     * Decodes a complete packet into one or more maps and dispatches each by package_type: 0xD5
     * weight, 0xD0 left/right balance, 0xD6 impedance, 0xD7 heart rate, 0xD8 history record.
     * Several branches return from the whole method, so any later maps in the same decoded list
     * are then skipped. Packets that fail or do not verify are only logged.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, String uuid) {
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            List<Map<String, Object>> list = _protocolHandler.decodeData(packetData.data, 0);
            for (Map<String, Object> dict : list) {
                // The casts expect the decoder to supply each key with exactly this boxed type; a
                // missing key unboxes null and throws, and another type throws a
                // ClassCastException.
                int packageType = (int) dict.get("package_type");
                ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(list));
                if (packageType == 0xD5) {
                    int state = (int) dict.get("state");
                    int dianji = (int) dict.get("dianji");
                    int supportZx = (int) dict.get("supportZx");
                    int supportPh = (int) dict.get("supportPh");
                    int supportHr = (int) dict.get("supportHr");
                    int unit = (int) dict.get("unit");
                    int precision_lb = (int) dict.get("precision_lb");
                    int precision_kg = (int) dict.get("precision_kg");
                    double weight_st_lb = (double) dict.get("weight_st_lb");
                    int weight_st = (int) dict.get("weight_st");
                    double weight_lb = (double) dict.get("weight_lb");
                    int weight_g = (int) dict.get("weight_g");
                    double weight_kg = (double) dict.get("weight_kg");
                    int kg_scale_division = (int) dict.get("kg_scale_division");
                    int lb_scale_division = (int) dict.get("lb_scale_division");
                    int has_temperature = (int) dict.get("has_temperature");
                    // Heart-rate support is refreshed from every weight packet, and any earlier
                    // heart-rate wait is cancelled.
                    _isSupportHR = supportHr == 1;
                    _isMeasureHr = false;
                    // State 0 is the non-stable weight stream: it closes any stable measurement
                    // still open and then starts or continues a new session.
                    if (state == 0) {
                        // A previous stable weight is still open, for instance awaiting impedance
                        // or the timer, so it is posted as finished with what it holds before the
                        // new session begins.
                        if (_bStabilized) {
                            if (_delayTimer != null) {
                                _delayTimer.stop();
                                _delayTimer = null;
                            }
                            if (_weightData != null) {
                                _weightData.isStabilized = true;

                                postUploadData(ICMeasureStep.ICMeasureStepMeasureOver, _weightData.clone());
                                _weightData = null;
                            }
                        }
                        // Resetting these markers lets the next stable packet be handled again and
                        // makes late balance packets return early.
                        _isCall = false;
                        _bStabilized = false;
                        _weightCenterData = null;
                        _weightDataCopy = null;

                        if (_weightData == null) {
                            _weightData = new ICWeightData();
                            // A new session takes the user's body-fat algorithm type.
                            _weightData.bfa_type = userInfo.bfaType;
                        }
                        ICWeightUnit u = ICWeightUnit.valueOf(unit);
                        // A unit change made on the scale is copied into userInfo and reported as
                        // an UploadData map of type 1; the stable and impedance branches run the
                        // same check.
                        if (u != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = u;
                            Map<String, Object> map = new HashMap<>();
                            map.put("unit", unit);
                            map.put("type", 1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, map);
                        }
                        // Only a weight that moved by more than 0.0001 kg is reported, so repeated
                        // readings post nothing: 62.30 then 62.30 posts once, 62.30 then 62.35
                        // posts twice. isSupportHR is updated even when nothing is posted.
                        boolean b = Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f;
                        _weightData.isSupportHR = supportHr == 1;
                        if (b) {
                            _weightData.kg_scale_division = kg_scale_division;
                            _weightData.lb_scale_division = lb_scale_division;
                            // dianji 1 maps to an 8-electrode scale, any other value to 4.
                            _weightData.electrode = dianji == 1 ? 8 : 4;
                            _weightData.precision_kg = precision_kg;
                            // The pound precision also serves as the stone-pound precision.
                            _weightData.precision_st_lb = precision_lb;
                            _weightData.precision_lb = precision_lb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg = weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.weight_st = weight_st;
                            _weightData.weight_st_lb = weight_st_lb;
                            // Time is stored in whole seconds since the epoch.
                            _weightData.time = System.currentTimeMillis() / 1000;
                            _weightData.isStabilized = false;
                            postUploadData(ICMeasureStep.ICMeasureStepMeasureWeightData, _weightData.clone());
                        }
                    } else {
                        // Non-zero state: the stable weight.
                        ICWeightUnit u = ICWeightUnit.valueOf(unit);
                        if (u != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = u;
                            Map<String, Object> map = new HashMap<>();
                            map.put("unit", unit);
                            map.put("type", 1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, map);
                        }
                        // Only the first stable packet per session is handled; repeats return from
                        // the whole method.
                        if (_bStabilized) {
                            return;
                        } else {
                            if (_weightData == null) {
                                _weightData = new ICWeightData();
                                _weightData.bfa_type = userInfo.bfaType;
                            }
                            // Always true here because _bStabilized was just checked to be false,
                            // so a stable weight is posted even when it equals the last live
                            // value.
                            boolean b = _bStabilized == false;
                            _bStabilized = true;
                            b |= Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f;
                            _weightData.isSupportHR = supportHr == 1;
                            _isSupportPH = supportPh == 1;
                            if (b) {
                                _weightData.kg_scale_division = kg_scale_division;
                                _weightData.lb_scale_division = lb_scale_division;
                                _weightData.electrode = dianji == 1 ? 8 : 4;
                                _weightData.precision_kg = precision_kg;
                                _weightData.precision_st_lb = precision_lb;
                                _weightData.precision_lb = precision_lb;
                                _weightData.weight_g = weight_g;
                                _weightData.weight_kg = weight_kg;
                                _weightData.weight_lb = weight_lb;
                                _weightData.weight_st = weight_st;
                                _weightData.weight_st_lb = weight_st_lb;
                                // A plain weight scale has no balance or impedance stage, so the
                                // stable weight completes the measurement at once, with BMI.
                                if (self.scanInfo.type == ICDeviceType.ICDeviceTypeWeightScale) {
                                    _weightData.isStabilized = true;
                                    _weightData.time = System.currentTimeMillis() / 1000;

                                    int height = self.userInfo.height;
                                    // BMI uses the weight at float precision with the user's
                                    // height, algorithm type and people-type ordinal.
                                    _weightData.bmi = ICAlgorithmManager.getBMI((float) _weightData.weight_kg, height, self.userInfo.bfaType.getValue(), self.userInfo.peopleType.ordinal());

                                    postUploadData(ICMeasureStep.ICMeasureStepMeasureOver, _weightData.clone());
                                    // _isCall marks the session closed so later heart-rate packets
                                    // are ignored, and nulling _weightData makes impedance packets
                                    // return early.
                                    _weightCenterData = new ICWeightCenterData();
                                    _isCall = true;
                                    _weightData = null;
                                } else {
                                    // Snapshot for the timeout path: a stabilized clone with time,
                                    // temperature and BMI. _weightData itself is left unstable so
                                    // that a later impedance packet can still fill it.
                                    ICWeightData weightData = _weightData.clone();
                                    weightData.isStabilized = true;
                                    weightData.time = System.currentTimeMillis() / 1000;
                                    weightData.temperature = _temperature;
                                    int height = self.userInfo.height;
                                    weightData.bmi = ICAlgorithmManager.getBMI((float) _weightData.weight_kg, height, self.userInfo.bfaType.getValue(), self.userInfo.peopleType.ordinal());

                                    // if no further packet arrives in time, finish the measurement with the weight only
                                    _delayTimer = ICTimer.create(5 * 1000, new ICTimer.ICTimerCallBack() {
                                        @Override
                                        public void onCallBack() {
                                            // Reached only if no balance, impedance or heart-rate
                                            // packet stopped the timer. It clears the session,
                                            // posts AdcResult as well when the scale lacks balance
                                            // support, then MeasureOver, each with the snapshot
                                            // itself rather than a clone.
                                            if (_delayTimer != null) {
                                                _delayTimer.stop();
                                                _delayTimer = null;
                                            }
                                            _isCall = true;
                                            _weightDataCopy = null;
                                            _weightCenterData = null;
                                            _weightData = null;
                                            if (!_isSupportPH) {
                                                postUploadData(ICMeasureStep.ICMeasureStepAdcResult, weightData);
                                            }
                                            postUploadData(ICMeasureStep.ICMeasureStepMeasureOver, weightData);
                                        }
                                    });
                                    // Started before the weight is posted; any balance, impedance
                                    // or heart-rate packet within 5000 ms stops it.
                                    _delayTimer.start();
                                    // The stable weight is reported as a MeasureWeightData step;
                                    // the final record comes later from the impedance, heart-rate
                                    // or timeout path.
                                    postUploadData(ICMeasureStep.ICMeasureStepMeasureWeightData, _weightData.clone());
                                    // Same object, not a copy: later updates to _weightData are
                                    // also seen through _weightDataCopy.
                                    _weightDataCopy = _weightData;
                                    // With balance support the balance stage runs before AdcStart;
                                    // without it, AdcStart is announced now.
                                    if (_isSupportPH) {
                                        _weightCenterData = new ICWeightCenterData();

                                    } else {
                                        postUploadData(ICMeasureStep.ICMeasureStepAdcStart, _weightDataCopy.clone());
                                    }
                                }
                            }
                        }
                    }
                } else if (packageType == 0xD0) {
                    // Balance packet: any arrival cancels the fallback timer, and it is used only
                    // after a stable weight has set _weightDataCopy.
                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }
                    if (_weightDataCopy == null) {
                        return;
                    }
                    int state = (int) dict.get("state");
                    double weight_kg_l = (double) dict.get("weight_kg_l");
                    int weight_g_l = (int) dict.get("weight_g_l");
                    // Right-side grams are the total minus the left reading.
                    int weight_g_r = (int) (_weightDataCopy.weight_g - weight_g_l);
                    double weight_lb_l = ICCommon.kg2lb(weight_kg_l, 2);
                    int precision = (int) dict.get("precision");
                    // 千克分度
                    int kg_scale_division = (int) (dict.get("kg_scale_division"));
                    // 磅分度
                    int lb_scale_division = (int) (dict.get("lb_scale_division"));
                    // The left share is truncated to a whole percent. Example: 29876 g left of
                    // 60000 g gives 0.49793 × 10000 = 4979 after the inner cast, then 49.79, then
                    // 49, and the right share is 100 − 49 = 51. A total weight_g of 0 makes the
                    // double division yield NaN or infinity before the casts.
                    int leftPercent = (int) ((int) (weight_g_l / (_weightDataCopy.weight_g * 1.0) * 10000.0) / 100.0);
                    int rightPercent = 100 - leftPercent;
                    boolean isStabilized = state == 1;
                    if (_weightCenterData != null && _weightDataCopy != null) {
                        // Unstable readings whose left weight is within 0.001 kg of the last one
                        // are skipped to avoid duplicate posts; stable readings always go through.
                        if (!isStabilized && Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                            return;
                        }
                        double right_weight_kg = _weightDataCopy.weight_kg - weight_kg_l;
                        _weightCenterData.left_weight_g = weight_g_l;
                        _weightCenterData.right_weight_g = weight_g_r;
                        _weightCenterData.kg_scale_division = kg_scale_division;
                        // The pound division comes from the stored weight, while the kilogram
                        // division comes from this packet.
                        _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                        _weightCenterData.isStabilized = state == 1;
                        _weightCenterData.time = System.currentTimeMillis() / 1000;
                        _weightCenterData.leftPercent = leftPercent;
                        _weightCenterData.rightPercent = rightPercent;
                        _weightCenterData.left_weight_kg = weight_kg_l;
                        _weightCenterData.right_weight_kg = right_weight_kg;

                        // Left pounds are converted from kilograms at the weight's pound
                        // precision, and right pounds are the total minus the left.
                        double lb_l = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                        double lb_r = (double) (_weightDataCopy.weight_lb - lb_l);

                        // Stone is whole pounds divided by 14, with the remainder kept in st_lb.
                        // Example: 100.5 lb gives (int)100 / 14 = 7 st and 100.5 − 98 = 2.5 lb.
                        int st_l = (int) lb_l / 14;
                        int st_r = (int) lb_r / 14;
                        _weightCenterData.left_weight_lb = lb_l;
                        _weightCenterData.right_weight_lb = lb_r;
                        _weightCenterData.left_weight_st = st_l;
                        _weightCenterData.right_weight_st = st_r;
                        _weightCenterData.left_weight_st_lb = lb_l - st_l * 14;
                        _weightCenterData.right_weight_st_lb = lb_r - st_r * 14;
                        _weightCenterData.precision_kg = precision;
                        _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                        _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;
                        postUploadData(ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());
                        // A stable balance reading ends the balance stage: clearing center data
                        // stops further balance posts, and AdcStart announces the impedance
                        // measurement.
                        if (_weightCenterData.isStabilized) {
                            _weightCenterData = null;
                            postUploadData(ICMeasureStep.ICMeasureStepAdcStart, _weightData.clone());
                        }
                    }
                } else if (packageType == 0xD6) {
                    // Impedance packet: it stops the fallback timer and needs an open session
                    // whose _weightData is still unstable. A session that is closed, or already
                    // finalised by an earlier impedance packet, returns.
                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }
                    if (_weightData == null || _weightData.isStabilized) {
                        return;
                    }
                    List<Double> adcs = (List<Double>) dict.get("adcs");
                    int unit = (int) dict.get("unit");
                    int deviceType = (int) dict.get("device_type");
                    int alg_type = (int) dict.get("alg_type");
                    ICBFAType bfaType = self.userInfo.bfaType;
                    // A non-zero alg_type from the scale overrides the user's body-fat algorithm
                    // type for this result.
                    if (alg_type != 0) {
                        bfaType = ICCommon.getBFAType(alg_type);
                    }
                    ICWeightUnit u = ICWeightUnit.valueOf(unit);
                    if (u != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = u;
                        Map<String, Object> map = new HashMap<>();
                        map.put("unit", unit);
                        map.put("type", 1);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, map);
                    }
                    if (_weightData != null) {

                        // The list is mapped by size. With 5 values the last is the main imp and
                        // the first four fill imp2 to imp5. With 4 or 2 values they fill imp
                        // onward in order and the list is kept in impendences. With 1 value only
                        // imp is filled, and any other size leaves imp as it was.
                        if (adcs.size() == 5) {
                            _weightData.imp = adcs.get(4);
                            _weightData.imp2 = adcs.get(0);
                            _weightData.imp3 = adcs.get(1);
                            _weightData.imp4 = adcs.get(2);
                            _weightData.imp5 = adcs.get(3);
                        } else if (adcs.size() == 4) {
                            _weightData.imp = adcs.get(0);
                            _weightData.imp2 = adcs.get(1);
                            _weightData.imp3 = adcs.get(2);
                            _weightData.imp4 = adcs.get(3);
                            _weightData.impendences = adcs;
                        } else if (adcs.size() == 2) {
                            _weightData.imp = adcs.get(0);
                            _weightData.imp2 = adcs.get(1);
                            _weightData.impendences = adcs;
                        } else if (adcs.size() == 1) {
                            _weightData.imp = adcs.get(0);
                        }
                        // Values of 1500 or more are rescaled using the weight. Example: 2000 at
                        // 60 kg gives 2000 − 1000 − 240 = 760, then 760 / 0.6 ≈ 1266.7, then about
                        // 126.67.
                        double imp = _weightData.imp;
                        if (imp >= 1500) {
                            imp = imp - 1000.0 + _weightData.weight_kg * 10.0 * -0.4;
                            imp = imp / 0.6;
                            imp = imp / 10.0;
                            _weightData.imp = imp;
                        }
                        // Marking the record stabilized finalises it and makes any repeated
                        // impedance packet return early.
                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;
                        _weightData.time = System.currentTimeMillis() / 1000;

                        _weightData.data_calc_type = 0;
                        _weightData.bfa_type = bfaType;

                        int sex = self.userInfo.sex.ordinal();
                        int height = self.userInfo.height;
                        int age = self.userInfo.age;
                        // the algorithms get the weight at float precision
                        double weight_kg = (float) _weightData.weight_kg;

                        _weightData.bmi = ICAlgorithmManager.getBMI((float) _weightData.weight_kg, height, bfaType.getValue(), userInfo.peopleType.ordinal());
                        // Body composition is computed only for a positive impedance; with 0 only
                        // BMI is filled. Each call gets the same sex ordinal, age, height,
                        // algorithm type and people-type ordinal, the float-precision weight and 0
                        // as its second argument.
                        if (imp > 0) {
                            _weightData.bfa_type = bfaType;
                            _weightData.bodyFatPercent =
                                    ICAlgorithmManager.getBodyFatPercent(imp, 0, sex, age, weight_kg, height, bfaType.getValue(), userInfo.peopleType.ordinal());
                            _weightData.subcutaneousFatPercent = ICAlgorithmManager.getSubcutaneousFatPercent(imp, 0, sex, age, weight_kg, height,
                                    bfaType.getValue(), userInfo.peopleType.ordinal());
                            _weightData.visceralFat = ICAlgorithmManager.getVisceralFat(imp, 0, sex, age, weight_kg, height,
                                    bfaType.getValue(), userInfo.peopleType.ordinal());
                            _weightData.musclePercent = ICAlgorithmManager.getMusclePercent(imp, 0, sex, age, weight_kg, height,
                                    bfaType.getValue(), userInfo.peopleType.ordinal());
                            _weightData.bmr = ICAlgorithmManager.getBMR(imp, 0, sex, age, weight_kg, height,
                                    bfaType.getValue(), userInfo.peopleType.ordinal());
                            _weightData.boneMass = ICAlgorithmManager.getBoneMass(imp, 0, sex, age, weight_kg, height,
                                    bfaType.getValue(), userInfo.peopleType.ordinal());
                            _weightData.moisturePercent = ICAlgorithmManager.getMoisturePercent(imp, 0, sex, age, weight_kg, height,
                                    bfaType.getValue(), userInfo.peopleType.ordinal());
                            _weightData.physicalAge = ICAlgorithmManager.getPhysicalAge(imp, 0, sex, age, weight_kg, height, bfaType.getValue(), userInfo.peopleType.ordinal()).intValue();
                            _weightData.proteinPercent = ICAlgorithmManager.getProtein(imp, 0, sex, age, weight_kg, height,
                                    bfaType.getValue(), userInfo.peopleType.ordinal());
                            _weightData.smPercent = ICAlgorithmManager.getSkeletalMuscle(imp, 0, sex, age, weight_kg, height,
                                    bfaType.getValue(), userInfo.peopleType.ordinal());
                        }
                        postUploadData(ICMeasureStep.ICMeasureStepAdcResult, _weightData.clone());
                        // Scales with heart-rate support keep the session open for a 0xD7 result;
                        // others finish here.
                        if (_isSupportHR) {
                            _isMeasureHr = true;
                            postUploadData(ICMeasureStep.ICMeasureStepHrStart, _weightData.clone());
                        } else {
                            _isCall = true;
                            postUploadData(ICMeasureStep.ICMeasureStepMeasureOver, _weightData.clone());
                            _weightData = null;
                        }
                    }
                } else if (packageType == 0xD7) {
                    // Heart-rate packet: it is ignored after MeasureOver was posted or when no
                    // session is open.
                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }
                    if (_isCall) {
                        return;
                    }
                    if (_weightData == null) {
                        return;
                    }
                    int type = (int) dict.get("data_type");
                    int hr = 0;
                    // data_type 0 carries the final heart rate and closes the session. data_type 1
                    // forwards the measuring state as an UploadData map of type 10, and other
                    // types do nothing.
                    if (type == 0) {
                        _isCall = true;
                        hr = (int) dict.get("hr");
                        _isMeasureHr = false;
                        _weightData.hr = hr;
                        postUploadData(ICMeasureStep.ICMeasureStepHrResult, _weightData.clone());
                        postUploadData(ICMeasureStep.ICMeasureStepMeasureOver, _weightData.clone());
                        _weightData = null;
                    } else if (type == 1) {
                        int state = (int) dict.get("state");
                        Map<String, Object> map = new HashMap<>();
                        map.put("state", state);
                        map.put("type", 10);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, map);
                    }
                } else if (packageType == 0xD8) {
                    // History record: built into a fresh ICWeightHistoryData from the nested
                    // weight and coord maps and posted as UploadData, without touching live
                    // session state. The unit comes from the key uint, and the record keeps the
                    // scale's own time.
                    Map<String, Object> weightMap = (Map<String, Object>) dict.get("weight");
                    Map<String, Object> coordMap = (Map<String, Object>) dict.get("coord");
                    List<Double> adcs = (List<Double>) dict.get("adcs");
                    int hr = (int) dict.get("hr");
                    int time = (int) dict.get("time");
                    int unit = (int) dict.get("uint");
                    int alg_type = (int) dict.get("alg_type");
                    int deviceType = (int) dict.get("device_type");

                    ICWeightHistoryData weightData = new ICWeightHistoryData();
                    // bfa_type starts as the user's type but is replaced further down by bfaType,
                    // which any non-zero alg_type overrides.
                    ICBFAType bfaType = self.userInfo.bfaType;
                    weightData.bfa_type = bfaType;
                    if (alg_type != 0) {
                        bfaType = ICCommon.getBFAType(alg_type);
                    }
                    // Same size-based impedance mapping as the live impedance branch.
                    if (adcs.size() == 5) {
                        weightData.imp = adcs.get(4);
                        weightData.imp2 = adcs.get(0);
                        weightData.imp3 = adcs.get(1);
                        weightData.imp4 = adcs.get(2);
                        weightData.imp5 = adcs.get(3);
                    } else if (adcs.size() == 4) {
                        weightData.imp = adcs.get(0);
                        weightData.imp2 = adcs.get(1);
                        weightData.imp3 = adcs.get(2);
                        weightData.imp4 = adcs.get(3);
                        weightData.impendences = adcs;
                    } else if (adcs.size() == 2) {
                        weightData.imp = adcs.get(0);
                        weightData.imp2 = adcs.get(1);
                        weightData.impendences = adcs;
                    } else if (adcs.size() == 1) {
                        weightData.imp = adcs.get(0);
                    }

                    weightData.hr = hr;
                    int dianji = (int) weightMap.get("dianji");
                    int supportZx = (int) weightMap.get("supportZx");
                    int supportPh = (int) weightMap.get("supportPh");
                    int supportHr = (int) weightMap.get("supportHr");
                    int precision_lb = (int) weightMap.get("precision_lb");
                    int precision_kg = (int) weightMap.get("precision_kg");
                    double weight_st_lb = (double) weightMap.get("weight_st_lb");
                    int weight_st = (int) weightMap.get("weight_st");
                    double weight_lb = (double) weightMap.get("weight_lb");
                    int weight_g = (int) weightMap.get("weight_g");
                    double weight_kg = (double) weightMap.get("weight_kg");
                    int kg_scale_division = (int) weightMap.get("kg_scale_division");
                    int lb_scale_division = (int) weightMap.get("lb_scale_division");
                    int has_temperature = (int) weightMap.get("has_temperature");
                    weightData.kg_scale_division = kg_scale_division;
                    weightData.lb_scale_division = lb_scale_division;
                    weightData.electrode = dianji == 1 ? 8 : 4;
                    weightData.precision_kg = precision_kg;
                    weightData.precision_st_lb = precision_lb;
                    weightData.precision_lb = precision_lb;
                    weightData.weight_g = weight_g;
                    weightData.weight_kg = weight_kg;
                    weightData.weight_lb = weight_lb;
                    weightData.weight_st = weight_st;
                    weightData.weight_st_lb = weight_st_lb;
                    weightData.time = time;
                    // Same rescaling as the live path, using this record's weight.
                    if (weightData.imp >= 1500) {
                        double imp = weightData.imp;
                        imp = imp - 1000.0 + weight_kg * 10.0 * -0.4;
                        imp = imp / 0.6;
                        imp = imp / 10.0;
                        weightData.imp = imp;
                    }

                    // Balance fields exist only when the record's supportPh is 1. The left side
                    // comes from coord and each right value is the total minus the left, with left
                    // pounds at 2 decimals.
                    if (supportPh == 1) {
                        weightData.centerData = new ICWeightCenterData();
                        double weight_kg_l = (double) coordMap.get("weight_kg_l");
                        int weight_g_l = (int) coordMap.get("weight_g_l");
                        int weight_g_r = (int) (weightData.weight_g - weight_g_l);
                        double weight_lb_l = ICCommon.kg2lb(weight_kg_l, 2);
                        double weight_lb_r = (double) (weightData.weight_lb - weight_lb_l);
                        int weight_st_l = (int) ((int) weight_lb_l / 14);
                        int weight_st_r = (int) ((int) weight_lb_r / 14);
                        double weight_st_lb_l = (double) (weight_lb_l - weight_st_l * 14);
                        double weight_st_lb_r = (double) (weight_lb_r - weight_st_r * 14);
                        int precision_coord = (int) coordMap.get("precision");
                        int leftPercent = (int) ((int) (weight_g_l / (weightData.weight_g * 1.0) * 10000.0) / 100.0);
                        int kg_scale_division_coord = (int) coordMap.get("kg_scale_division");
                        int lb_scale_division_coord = (int) coordMap.get("lb_scale_division");
                        double weight_kg_r = (double) (weightData.weight_kg - weight_kg_l);
                        weightData.centerData.left_weight_g = weight_g_l;
                        weightData.centerData.right_weight_g = weight_g_r;
                        weightData.centerData.kg_scale_division = kg_scale_division_coord;
                        weightData.centerData.lb_scale_division = lb_scale_division_coord;
                        // History balance is always marked stable and stamped with the record
                        // time.
                        weightData.centerData.isStabilized = true;
                        weightData.centerData.time = time;
                        weightData.centerData.leftPercent = leftPercent;
                        weightData.centerData.rightPercent = 100 - leftPercent;
                        weightData.centerData.left_weight_kg = weight_kg_l;
                        weightData.centerData.right_weight_kg = weight_kg_r;
                        weightData.centerData.left_weight_lb = weight_lb_l;
                        weightData.centerData.right_weight_lb = weight_lb_r;
                        weightData.centerData.left_weight_st = weight_st_l;
                        weightData.centerData.right_weight_st = weight_st_r;
                        weightData.centerData.left_weight_st_lb = weight_st_lb_l;
                        weightData.centerData.right_weight_st_lb = weight_st_lb_r;
                        weightData.centerData.precision_kg = precision_coord;
                        weightData.centerData.precision_lb = weightData.precision_lb;
                        weightData.centerData.precision_st_lb = weightData.precision_st_lb;
                    }
                    weightData.data_calc_type = 0;
                    weightData.bfa_type = bfaType;
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, weightData);
                }
            }
            // An empty decode result means a complete packet was not understood; its bytes are
            // logged in hex.
            if (list.size() == 0) {
                ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));
            }
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            // packet not complete yet, wait for more data
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
        }
    }

    /**
     * Builds the device_type value sent in every encoded packet: 0x20 for connected devices and
     * 0xa0 otherwise, with the scan sub-type ORed in. Example: sub-type 9 over a connection gives
     * 0x29.
     */
    private int getDeviceType() {
        int deviceType = 0xa0;
        if (self.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
            deviceType = 0x20;
        }
        return deviceType | self.scanInfo.deviceSubType;
    }

    /**
     * Encodes the current time, the raw timezone offset in milliseconds, the unit and the active
     * user's profile as user index 1. Sex is sent as 1 when its ordinal is 1 and as 2 otherwise,
     * and sub-types 9 and 10 use pack type 3 instead of 1.
     */
    private void updateInfo() {
        int time = (int) (System.currentTimeMillis() / 1000);
        int offset = TimeZone.getDefault().getRawOffset();
        Map<String, Object> encodeParam = new HashMap<String, Object>();
        encodeParam.put("device_type", getDeviceType());
        encodeParam.put("time", time);
        encodeParam.put("utc_offset", offset);
        encodeParam.put("unit", self.userInfo.weightUnit.getValue());
        encodeParam.put("user_index", 1);
        encodeParam.put("height", self.userInfo.height);
        encodeParam.put("weight", self.userInfo.weight);
        encodeParam.put("target_weight", self.userInfo.targetWeight);
        encodeParam.put("weight_type", self.userInfo.weightDirection);
        encodeParam.put("sex", self.userInfo.sex.ordinal() == 1 ? 1 : 2);
        encodeParam.put("age", self.userInfo.age);
        int packtype = 1;
        if (self.scanInfo.deviceSubType == 9 || self.scanInfo.deviceSubType == 10) {
            packtype = 3;
        }
        List<byte[]> datas = _protocolHandler.encodeData(encodeParam, packtype);
        // With responses the packets go through the ordered queue; without responses only the
        // first encoded packet is written.
        if (datas != null && datas.size() > 0) {
            if (_isWriteWithResp) {
                addWriteDatasNoEventId(datas);
            } else {
                byte[] data = datas.get(0);
                writeData(data, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);

            }
        }
    }


    @Override
    public void onBleStateChange(ICBleState state) {
        postWorkerOver();
    }

    @Override
    public void onConnectState(ICDeviceConnectState state, Exception exception) {
        if (state == ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            _bStabilized = false;
            // A heart-rate wait cut off by the disconnect is finished with hr 0, so listeners
            // still receive HrResult and MeasureOver.
            if (_isMeasureHr && !_isCall) {
                _isCall = true;
                _weightData.hr = 0;
                postUploadData(ICMeasureStep.ICMeasureStepHrResult, _weightData.clone());
                postUploadData(ICMeasureStep.ICMeasureStepMeasureOver, _weightData.clone());
                _weightData = null;
            }
            postWorkerOver();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    @Override
    public void onDiscoverServices(List<String> serviceList, Exception exception) {
        discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public void onDiscoverCharacteristics(String serviceUUID, List<ICBleCharacteristicModel> characteristicList, Exception exception) {
        if (serviceUUID.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            for (ICBleCharacteristicModel characteristicModel : characteristicList) {
                if (characteristicModel.characteristic.equalsIgnoreCase("0000FFB1-0000-1000-8000-00805F9B34FB")) {
                    int p = characteristicModel.property;
                    // When the property value masked with the write-without-response bit equals 1,
                    // writes switch to no-response mode; otherwise the default with-response queue
                    // stays.
                    if ((p & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()) == 1) {
                        _isWriteWithResp = false;
                        break;
                    }

                }
            }
            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateUserList();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateInfo();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateUserList();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateInfo();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    @Override
    public void onUploadData(byte[] value, String serviceUUID, ICBleCharacteristicModel characteristicModel, Exception exception) {
        if (serviceUUID.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            ICBleProtocolPacketData packetData = _protocolHandler.addData(value);
            handlePacketData(packetData, characteristicModel.characteristic);
        }
    }

    @Override
    public void onUpdateUserInfo(ICUserInfo oldInfo, ICUserInfo newInfo) {
        super.onUpdateUserInfo(oldInfo, newInfo);
    }

    @Override
    public void onUpdateUserInfoList(List<ICUserInfo> oldDatas) {
        updateUserList();
    }

    @Override
    public void onSettingCmdEvent(Integer cmdId, ICSettingPublishEvent.ICSettingPublishCode code, Object data) {
        if (self.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            self.postFeedBackSettingEvent(cmdId, ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
            return;
        }
        if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
            ICWeightUnit unit = (ICWeightUnit) data;
            self.userInfo.weightUnit = unit;
            updateInfo();
        } else if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleConfigWifi) {
            if (self.scanInfo.deviceSubType != 10) {
                self.postFeedBackSettingEvent(cmdId, ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
                return;
            }
            HashMap<String, Object> dict = (HashMap<String, Object>) data;
            String ssid = dict.get("ssid").toString();
            String password = dict.get("password").toString();
            configWifi(ssid, password);
            // Success is reported once the packets are queued or written, without waiting for a
            // reply from the scale.
            self.postFeedBackSettingEvent(cmdId, ICSettingCallBackCode.ICSettingCallBackCodeSuccess);
        }
    }
    
    @Override
    public void onWriteResult(String serviceUUID, ICBleCharacteristicModel characteristic, Exception exception) {
        writeNext();
    }
    @Override
    public void stop() {
        if (scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            bStop = true;
            stopScan();
            postWorkerOver();
        } else {
            if (state == ICDeviceConnectState.ICDeviceConnectStateConnected) {
                setNotify(false, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB2-0000-1000-8000-00805F9B34FB");
            }
            super.stop();
        }
    }

    @Override
    public void onScanDevice(ICBleUScanDeviceModel scanModel) {
        if (scanModel.manfactureData != null) {
            if (self.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
                byte[] value = scanModel.manfactureData;
                String uuid = "A";
                ICBleProtocolPacketData packetData = _protocolHandler.addData(value);
                handlePacketData(packetData, uuid);
            }
        }
    }

    /**
     * Encodes ssid and password with pack type 0xDB; without responses every encoded packet is
     * written back to back.
     */
    private void configWifi(String ssid, String password) {
        Map<String, Object> encodeParam = new HashMap<String, Object>();
        encodeParam.put("device_type", getDeviceType());
        encodeParam.put("ssid", ssid);
        encodeParam.put("password", password);
        List<byte[]> datas = _protocolHandler.encodeData(encodeParam, 0xDB);
        if (datas != null && datas.size() > 0) {
            if (_isWriteWithResp) {
                addWriteDatasNoEventId(datas);
            } else {
                for (byte[] v : datas) {
                    writeData(v, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
                }
            }
        }
    }

    /**
     * Sends every entry of userInfoList with its own userIndex, height, weight, raw sex ordinal,
     * age, target weight and weight direction. Sub-types 9 and 10 use pack type 4 instead of 2.
     */
    public void updateUserList() {
        List<ICUserInfo> users = this.userInfoList;
        List<Map<String, Object>> dictList = new ArrayList<>();
        for (ICUserInfo userInfo1 : users) {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("user_index", userInfo1.userIndex);
            maps.put("height", userInfo1.height);
            maps.put("weight", userInfo1.weight);
            maps.put("sex", userInfo1.sex.ordinal());
            maps.put("age", userInfo1.age);
            maps.put("target_weight", userInfo1.targetWeight);
            maps.put("weight_type", userInfo1.weightDirection);
            dictList.add(maps);
        }
        Map<String, Object> encodeParam = new HashMap<String, Object>();
        encodeParam.put("device_type", getDeviceType());

        encodeParam.put("users", dictList);
        int packtype = 2;
        if (self.scanInfo.deviceSubType == 9 || self.scanInfo.deviceSubType == 10) {
            packtype = 4;
        }
        List<byte[]> datas = _protocolHandler.encodeData(encodeParam, packtype);
        if (datas != null && datas.size() > 0) {
            if (_isWriteWithResp) {
                addWriteDatasNoEventId(datas);
            } else {
                for (byte[] v : datas) {
                    writeData(v, "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
                }
            }
        }
    }

    /**
     * Heart-rate support reported by the latest weight packet; decides whether an impedance result
     * waits for a heart rate.
     */
    boolean _isSupportHR;
    boolean _bWriteUser;
    /**
     * Starts true and is switched off during characteristic discovery; it selects between the
     * queued write-with-response path and direct writes.
     */
    boolean _isWriteWithResp;
    /**
     * FIFO of packet batches; the head batch is the one being written.
     */
    private ArrayList<ICBleWriteDataObject> _writeDatas;
    /**
     * Index, within the head batch, of the packet currently being written.
     */
    private Integer _writeIndex;
    /**
     * True while a queued write awaits its result.
     */
    private boolean _isWriting;

}
