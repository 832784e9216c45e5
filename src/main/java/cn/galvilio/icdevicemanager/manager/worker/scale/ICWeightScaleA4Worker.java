/*
 * Drives one body scale over BLE and turns its decoded packets into weight, left/right balance,
 * body-composition, heart-rate and stored-record events; the scale is either connected to over a
 * single service or read from its broadcast manufacturer data. Bytes from notifications
 * (onUploadData) and from scan results (onScanDevice) both go through the shared protocol handler
 * and then handlePacketData. That method moves a measurement through unstable weight, stable
 * weight, optional balance readings, impedance result and optional heart rate before posting
 * measure-over. Progress lives in shared fields (_weightData, _bStabilized, _weightCenterData,
 * _weightDataCopy, _isCall) and a 600 ms timer. In connect mode the steps run connect, service
 * discovery, characteristic discovery, then notify setup and a user-info write, with outgoing
 * packets queued and sent one per write acknowledgment.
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
import cn.galvilio.icdevicemanager.model.data.ICWeightExtData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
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

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsParams;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsResult;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsSex;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Worker for a single scale; its fields hold the measurement in progress and the outgoing write
 * queue, and initWorker resets them before any I/O starts.
 */
public class ICWeightScaleA4Worker extends ICBaseWorker {

    /**
     * Restarted by each unstable weight reading and stopped by a stable one or a disconnect; if
     * 600 ms pass without either, it reports the current weight record with all weights zeroed.
     */
    ICTimer _timer;
    /**
     * Copied into the weight record when an impedance result (0xA6) arrives.
     */
    double _temperature;
    /**
     * Set once measure-over has been posted from an impedance or heart-rate result, so later
     * heart-rate packets are dropped; the next unstable reading clears it.
     */
    boolean _isCall;
    boolean _bWriteUser;
    /**
     * True from the first stable weight reading until the next unstable reading or a disconnect;
     * while it is true, further stable readings are ignored, and the next unstable reading first
     * closes the held measurement.
     */
    boolean _bStabilized;
    /**
     * Taken from each stable reading; when set, balance (center) packets are awaited before the
     * impedance step starts.
     */
    boolean _isSupportPH;
    /**
     * Refreshed from every real-time packet; after an impedance result it decides whether to wait
     * for heart rate or end the measurement.
     */
    boolean _isSupportHR;
    /**
     * Created for the scale protocol in initWorker; it reassembles incoming fragments into
     * packets, decodes them into maps, and encodes the user-info map into write packets.
     */
    private ICBleProtocol _protocolHandler;
    /**
     * True while a with-response packet is in flight, so addWriteDatas does not start a second
     * write before onWriteResult arrives.
     */
    private boolean _isWriting;
    /**
     * Starts true and is turned off in onDiscoverCharacteristics by the write characteristic's
     * property check; it selects between the acknowledgment-driven write path and the immediate
     * one.
     */
    boolean _isWriteWithResp;

    /**
     * FIFO of pending write batches; the head batch is the one being sent, and it is removed only
     * after its last packet is acknowledged.
     */
    private ArrayList<ICBleWriteDataObject> _writeDatas ;
    /**
     * Measurement in progress. The first reading after a reset creates it, weight, impedance and
     * heart-rate packets fill it, and it is set to null once measure-over is posted; listeners
     * always receive clones of it.
     */
    ICWeightData _weightData;
    /**
     * Stopped and cleared on every balance, result and heart-rate packet, on disconnect, and in
     * dealloc.
     */
    private ICTimer _delayTimer;
    /**
     * Balance record; it exists only between a stable weight reading from a scale that reports
     * balance support and the stable balance packet (0xA4 or 0xC4) that completes it.
     */
    ICWeightCenterData _weightCenterData;
    /**
     * The same object as the weight record at the moment it stabilized, not a clone; the left side
     * is subtracted from its total kg and lb to get the right side.
     */
    ICWeightData _weightDataCopy;
    /**
     * Index of the next packet to send inside the head batch of _writeDatas.
     */
    private Integer _writeIndex;

    /**
     * Resets all state before any I/O. Broadcast scales have no connection, so the connected event
     * is posted at once and scanning feeds onScanDevice; other scales connect and continue in
     * onConnectState.
     */
    @Override
    public void initWorker() {
        _timer = null;
        _bWriteUser = false;
        _bStabilized = false;
        _isCall = false;
        _temperature = 0;
        _isSupportPH = false;
        _isSupportHR = false;
        // Writes default to with-response until characteristic discovery says otherwise.
        _isWriteWithResp = true;
        _isWriting = false;
        _writeDatas = new ArrayList<>();
        _writeIndex = 0;

        // The handler is created before scanning or connecting, so the first incoming bytes
        // already have a decoder.
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScaleA4);
        if (self.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
            startScan();
        } else {
            connect();
        }
    }

    /**
     * Stops and drops the delay timer, then lets the base class finish the teardown.
     */
    @Override
    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }

        super.dealloc();
    }

    /**
     * Wraps the packets in a batch with event id 0 and enqueues it; updateInfo sends its user-info
     * packets this way.
     */
    private void addWriteDatasNoEventId(List<byte[]> datas) {
        ICBleWriteDataObject ob = new ICBleWriteDataObject();
        ob.eventId = 0;
        ob.datas = datas;
        addWriteDatas(ob);
    }

    /**
     * Enqueues a batch and starts sending if the queue was idle; null or empty batches are logged
     * and dropped. In with-response mode only packet 0 of the head batch is written here, and
     * writeNext sends the rest as acknowledgments arrive. If a batch was already queued or a write
     * is in flight, the new batch waits its turn.
     */
    private void addWriteDatas(ICBleWriteDataObject _objectList) {
        if (_objectList == null || _objectList.datas.size() == 0) {
            ICLoggerHandler.logWarn(device.macAddr, "write data is empty");
            return;
        }

        // The queue size before the add tells whether this batch became the head; only then may it
        // start the write chain.
        int before = _writeDatas.size();

        _writeDatas.add(_objectList);
        if (_isWriteWithResp && !_isWriting && (before == 0)) {
            _writeIndex = 0;
            List<byte[]> array = _writeDatas.get(0).datas;
            _isWriting = true;

            writeData(array.get(_writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        } else if (!_isWriteWithResp) {
            List<byte[]> array = _writeDatas.get(0).datas;
            writeData(array.get(0), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
        }
    }

    /**
     * Called after each write acknowledgment. It advances to the next packet of the head batch,
     * or, when the batch is done, drops it and starts the next batch at packet 0. Example with one
     * batch of 3 packets: addWriteDatas sends packet 0, and the next two acknowledgments send
     * index 1 and 2. The third acknowledgment moves the index to 3, removes the batch, finds the
     * queue empty and leaves _isWriting false.
     */
    private void writeNext() {
        // An acknowledgment with nothing queued only resets the chain, so the next addWriteDatas
        // starts fresh.
        if (_writeDatas.size() == 0) {
            _writeIndex = 0;
            _isWriting = false;
            return;
        }

        _writeIndex++;
        // Cleared first, so the flag becomes true again only if another packet is actually sent
        // below.
        _isWriting = false;

        List<byte[]> array = _writeDatas.get(0).datas;
        if (_writeIndex >= array.size()) {
            _writeIndex = 0;
            _writeDatas.remove(0);
            if (_writeDatas.size() != 0) {
                array = _writeDatas.get(0).datas;
            } else {
                array = null;
            }
        }

        if (array != null) {
            _isWriting = true;
            writeData(array.get(_writeIndex), "0000FFB0-0000-1000-8000-00805F9B34FB", "0000FFB1-0000-1000-8000-00805F9B34FB", ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Splits pounds into whole stones of 14 lb and the remaining pounds, returned as [Integer,
     * Double]. Example: 150.5 lb gives 10 st and 10.5 lb. The cast truncates toward zero, so a
     * negative input such as -20 lb gives -1 st and -6 lb.
     */
    private List toStLb(double lb) {
        int st = (int)(lb / 14);
        ArrayList ret = new ArrayList();
        ret.add(st);
        ret.add(lb - 14 * st);
        return ret;
    }

    /**
     * Every measurement step goes out as an extended upload event carrying the step and a model,
     * so listeners can tell which phase a record belongs to.
     */
    private void postUploadData(ICMeasureStep step, Object model) {

        ICWUUploadDataExModel ex = new ICWUUploadDataExModel();
        ex.step = step;
        ex.model = model;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDataEx, ex);
    }

    /**
     * Routes one reassembled packet. Only a complete packet is decoded; an incomplete one waits in
     * the protocol handler for more bytes, and errors or checksum failures are only logged. A
     * decoded packet may hold several maps, handled in order by package_type. Some branches return
     * from the whole method, which also drops any maps after the current one; others continue to
     * the next map.
     */
    private void handlePacketData(ICBleProtocolPacketData packetData, String characteristicUUID) {
        List<Map<String, Object>> dataList;
        if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "packet data error");
            return;
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect) {
            dataList = _protocolHandler.decodeData(packetData.data, 0);
            for (Map<String, Object> dict : dataList) {
                Integer packetType = (Integer)dict.get("package_type");

                // The whole decoded list is logged once for each map in it.
                ICLoggerHandler.logInfo(device.getMacAddr(), "decode data:%s", ICCommon.convertArrayToString(dataList));

                if (packetType == 0xA5) { // 实时传输
                    int state = (int)dict.get("state");
                    int dianji = (int)dict.get("dianji");
                    int supportZx = (int)dict.get("supportZx");
                    int supportPh = (int)dict.get("supportPh");
                    int supportHr = (int)dict.get("supportHr");
                    int unit = (int)dict.get("unit");
                    int precisionLb = (int)dict.get("precision_lb");
                    int precisionKg = (int)dict.get("precision_kg");
                    double weight_st_lb = (double)dict.get("weight_st_lb");
                    int weight_st = (int)dict.get("weight_st");
                    double weight_lb = (double)dict.get("weight_lb");
                    int weight_g = (int)dict.get("weight_g");
                    double weight_kg = (double)dict.get("weight_kg");
                    int kg_scale_division = (int)dict.get("kg_scale_division");
                    int lb_scale_division = (int)dict.get("lb_scale_division");
                    int has_temperature = (int)dict.get("has_temperature");

                    // Heart-rate support is refreshed on every real-time packet, stable or not.
                    _isSupportHR = supportHr == 1;

                    if (state == 0) { // weight not stable yet
                        // An unstable reading after a stable one means a new weighing has begun,
                        // so the held measurement is closed first. It is posted as measure-over,
                        // marked stable, and dropped, so the new weighing starts from a fresh
                        // record.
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
                        // Back to the pre-stable phase: stable, balance and heart-rate progress
                        // are all reset.
                        _isCall = false;
                        _bStabilized = false;
                        _weightCenterData = null;
                        _weightDataCopy = null;
                        // The new record carries the user's body-fat algorithm type and keeps
                        // gathering readings until measure-over.
                        if (_weightData == null) {
                            _weightData = new ICWeightData();
                            _weightData.bfa_type = userInfo.bfaType;
                        }

                        // A unit change on the scale is mirrored into the user info and announced
                        // with a map of the unit and type 1; the stable and result branches run
                        // the same check.
                        ICWeightUnit newunit = ICWeightUnit.valueOf(unit);
                        if (newunit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = newunit;

                            Map<String, Integer> dict2 = new HashMap<>();
                            dict2.put("unit", unit);
                            dict2.put("type", 1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, dict2);

                        }
                        boolean need_send = false;
                        // Only a change of more than 0.0001 kg is reported. For example, 70.00
                        // followed by 70.05 is sent, while a repeated 70.00 only restarts the
                        // timer below.
                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                            need_send = true;
                        }
                        _weightData.isSupportHR = supportHr == 1;

                        // The previous timer is stopped before a new one is created, so at most
                        // one zero-weight report is pending at a time.
                        if (_timer != null) {
                            _timer.stop();
                            _timer = null;
                        }
                        // no new weight within 600 ms: report zero weight
                        _timer = ICTimer.create(600, new ICTimer.ICTimerCallBack() {
                            @Override
                            public void onCallBack() {
                                // The timer stops itself, and the zeroed record stays as
                                // _weightData; the next reading is therefore compared against 0 kg
                                // and sent.
                                if (_timer != null) {
                                    _timer.stop();
                                    _timer = null;
                                }
                                _weightData.weight_g = 0;
                                _weightData.weight_kg = 0;
                                _weightData.weight_lb = 0;
                                _weightData.weight_st = 0;
                                _weightData.weight_st_lb = 0;
                                // Live records take their time as whole seconds since the epoch.
                                _weightData.time = (long) (System.currentTimeMillis()/1000);
                                _weightData.isStabilized = false;
                                postUploadData(ICMeasureStep.ICMeasureStepMeasureWeightData, _weightData.clone());
                            }
                        });
                        _timer.start();

                        if (need_send) {
                            //data 赋值
                            _weightData.kg_scale_division = kg_scale_division;
                            _weightData.lb_scale_division = lb_scale_division;
                            // The electrode count is 8 when the dianji field is 1 and 4 otherwise.
                            _weightData.electrode = dianji == 1 ? 8 : 4;
                            _weightData.precision_kg = precisionKg;
                            // The single lb precision from the packet fills both the lb and the
                            // st:lb precision fields.
                            _weightData.precision_st_lb = precisionLb;
                            _weightData.precision_lb = precisionLb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg = weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.weight_st = weight_st;
                            _weightData.weight_st_lb = weight_st_lb;
                            _weightData.time = (long) (System.currentTimeMillis()/1000);
                            _weightData.isStabilized = false;

                            postUploadData(ICMeasureStep.ICMeasureStepMeasureWeightData, _weightData.clone());

                        }
                    } else {
                        // A stable reading cancels the pending zero-weight report.
                        if (_timer != null) {
                            _timer.stop();
                            _timer = null;
                        }

                        ICWeightUnit newunit = ICWeightUnit.valueOf(unit);
                        if (newunit != self.userInfo.weightUnit) {
                            self.userInfo.weightUnit = newunit;

                            Map<String, Integer> dict2 = new HashMap<>();
                            dict2.put("unit", unit);
                            dict2.put("type", 1);
                            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, dict2);

                        }
                        // Only the first stable reading of a weighing is used. Repeats leave the
                        // method at once, which also skips any later maps in this packet.
                        if (_bStabilized) {
                            return;
                        }
                        // A record can be missing here when the first packet after a reset is
                        // already stable, for example right after a measure-over cleared it.
                        if (_weightData == null) {
                            _weightData = new ICWeightData();
                            _weightData.bfa_type = userInfo.bfaType;
                        }
                        boolean need_send = false;
                        if (!_bStabilized) {
                            _bStabilized = true;
                            need_send = true;
                        }


                        if (Math.abs(weight_kg - _weightData.weight_kg) > 0.0001f) {
                            need_send = true;
                        }

                        _weightData.isSupportHR = supportHr == 1;
                        // Balance support is read only from stable readings, and it decides the
                        // next step below.
                        _isSupportPH = supportPh == 1;

                        if (need_send) {
                            // The record is posted as stable, with the values of this reading.
                            _weightData.isStabilized = true;
                            _weightData.kg_scale_division = kg_scale_division;
                            _weightData.lb_scale_division = lb_scale_division;
                            _weightData.electrode = dianji == 1 ? 8 : 4;
                            _weightData.precision_kg = precisionKg;
                            _weightData.precision_st_lb = precisionLb;
                            _weightData.precision_lb = precisionLb;
                            _weightData.weight_g = weight_g;
                            _weightData.weight_kg = weight_kg;
                            _weightData.weight_lb = weight_lb;
                            _weightData.weight_st = weight_st;
                            _weightData.weight_st_lb = weight_st_lb;

                            postUploadData(ICMeasureStep.ICMeasureStepMeasureWeightData, _weightData.clone());

                            // Holds the same object rather than a clone, so impedance and
                            // heart-rate values later written into _weightData are visible through
                            // it until the record is replaced.
                            _weightDataCopy = _weightData;
                            // With balance support, the impedance step waits for the stable
                            // balance packet, which posts AdcStart itself; without it, AdcStart is
                            // posted now.
                            if (_isSupportPH) {
                                _weightCenterData = new ICWeightCenterData();
                            } else {
                                postUploadData(ICMeasureStep.ICMeasureStepAdcStart, _weightDataCopy.clone());
                            }

                        }
                    }
                } else if (packetType == 0xA0) { // center data
                    // This packet supplies the left-side kg, the grams, the percentages and the
                    // precision; the right-side kg and all lb and st:lb values are derived from
                    // the stable total instead of read.
                    double weight_kg_l = (double)dict.get("weight_kg_l");
                    double weight_lb_l = (double)dict.get("weight_lb_l");
                    int weight_st_l = (int)dict.get("weight_st_l");
                    double weight_st_lb_l = (double)dict.get("weight_st_lb_l");
                    double weight_kg_r = (double)dict.get("weight_kg_r");
                    double weight_lb_r = (double)dict.get("weight_lb_r");
                    int weight_st_r = (int)dict.get("weight_st_r");
                    double weight_st_lb_r = (double)dict.get("weight_st_lb_r");
                    int precision = (int)dict.get("precision");
                    int weight_percent_l = (int)dict.get("weight_percent_l");
                    int weight_percent_r = (int)dict.get("weight_percent_r");
                    int weight_g_l = (int)dict.get("weight_g_l");
                    int weight_g_r = (int)dict.get("weight_g_r");
                    int kg_scale_division = (int)dict.get("kg_scale_division");
                    int lb_scale_division = (int)dict.get("lb_scale_division");

                    // Any balance packet cancels the delay timer.
                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }

                    // Balance data that arrives outside the window after a stable reading with
                    // balance support is skipped, and the loop moves on to the next map.
                    if (_weightCenterData == null || _weightDataCopy == null) {
                        continue;
                    }
                    // A left weight within 0.001 kg of the last one posted counts as a repeat; it
                    // ends handling of this packet without posting.
                    if(Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                        return;
                    }

                    // The right side is the total minus the left: a stable 70.0 kg with a left
                    // side of 34.2 kg gives a right side of 35.8 kg.
                    double rightkg = _weightDataCopy.weight_kg - weight_kg_l;
                    _weightCenterData.left_weight_g = weight_g_l;
                    _weightCenterData.right_weight_g = weight_g_r;
                    // This packet type sets the kg scale division to 0, while the 0xC0 and 0xC4
                    // variants set 3; the lb division comes from the stable record.
                    _weightCenterData.kg_scale_division = 0;
                    _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                    _weightCenterData.isStabilized = false;
                    _weightCenterData.time = (long) (System.currentTimeMillis()/1000);

                    _weightCenterData.leftPercent = weight_percent_l;
                    _weightCenterData.rightPercent = weight_percent_r;


                    _weightCenterData.left_weight_kg = weight_kg_l;
                    _weightCenterData.right_weight_kg = rightkg;
                    // Left kg is converted to lb at the record's lb precision, and right lb is
                    // again the difference from the total, so the two sides add up to the stable
                    // lb weight.
                    double left_lb = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                    double right_lb = _weightDataCopy.weight_lb - left_lb;
                    // Each side is then split by toStLb; for example, 77.16 lb gives 5 st and 7.16
                    // lb.
                    List right_st_lb = toStLb(right_lb);
                    int right_st = (int)right_st_lb.get(0);
                    double right_st_stlb = (double)right_st_lb.get(1);
                    List left_st_lb = toStLb(left_lb);
                    int left_st = (int)left_st_lb.get(0);
                    double left_st_stlb = (double)left_st_lb.get(1);
                    _weightCenterData.left_weight_lb = left_lb;
                    _weightCenterData.right_weight_lb = right_lb;
                    _weightCenterData.left_weight_st = left_st;
                    _weightCenterData.right_weight_st = right_st;
                    _weightCenterData.left_weight_st_lb = left_st_stlb;
                    _weightCenterData.right_weight_st_lb = right_st_stlb;
                    _weightCenterData.precision_kg = precision;
                    _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                    _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;

                    // Posted as an unstable balance reading; _weightCenterData stays, so later
                    // balance packets keep updating it.
                    postUploadData(ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());
                } else if (packetType == 0xA4) { // stable center data
                    // Stable balance packet: the same derivation as the live one, but without the
                    // repeat check. It is posted as stable and it closes the balance phase.
                    double weight_kg_l = (double)dict.get("weight_kg_l");
                    double weight_lb_l = (double)dict.get("weight_lb_l");
                    int weight_st_l = (int)dict.get("weight_st_l");
                    double weight_st_lb_l = (double)dict.get("weight_st_lb_l");
                    double weight_kg_r = (double)dict.get("weight_kg_r");
                    double weight_lb_r = (double)dict.get("weight_lb_r");
                    int weight_st_r = (int)dict.get("weight_st_r");
                    double weight_st_lb_r = (double)dict.get("weight_st_lb_r");
                    int precision = (int)dict.get("precision");
                    int weight_percent_l = (int)dict.get("weight_percent_l");
                    int weight_percent_r = (int)dict.get("weight_percent_r");
                    int weight_g_l = (int)dict.get("weight_g_l");
                    int weight_g_r = (int)dict.get("weight_g_r");
                    int kg_scale_division = (int)dict.get("kg_scale_division");
                    int lb_scale_division = (int)dict.get("lb_scale_division");


                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }

                    if (_weightCenterData == null || _weightDataCopy == null) {
                        continue;
                    }

                    // Without the repeat check, a stable balance packet is posted even when its
                    // left weight equals the last live one.
                    double rightkg = _weightDataCopy.weight_kg - weight_kg_l;

                    _weightCenterData.left_weight_g = weight_g_l;
                    _weightCenterData.right_weight_g = weight_g_r;
                    _weightCenterData.kg_scale_division = 0;
                    _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                    _weightCenterData.isStabilized = true;
                    _weightCenterData.time = (long) (System.currentTimeMillis()/1000);

                    _weightCenterData.leftPercent = weight_percent_l;
                    _weightCenterData.rightPercent = weight_percent_r;


                    _weightCenterData.left_weight_kg = weight_kg_l;
                    _weightCenterData.right_weight_kg = rightkg;
                    double left_lb = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                    double right_lb = _weightDataCopy.weight_lb - left_lb;
                    List right_st_lb = toStLb(right_lb);
                    int right_st = (int)right_st_lb.get(0);
                    double right_st_stlb = (double)right_st_lb.get(1);
                    List left_st_lb = toStLb(left_lb);
                    int left_st = (int)left_st_lb.get(0);
                    double left_st_stlb = (double)left_st_lb.get(1);
                    _weightCenterData.left_weight_lb = left_lb;
                    _weightCenterData.right_weight_lb = right_lb;
                    _weightCenterData.left_weight_st = left_st;
                    _weightCenterData.right_weight_st = right_st;
                    _weightCenterData.left_weight_st_lb = left_st_stlb;
                    _weightCenterData.right_weight_st_lb = right_st_stlb;
                    _weightCenterData.precision_kg = precision;
                    _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                    _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;


                    postUploadData(ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());

                    // Dropping the balance record makes any later balance packet of this weighing
                    // skip.
                    _weightCenterData = null;

                    // For scales with balance support, AdcStart is posted here instead of from the
                    // stable-weight branch.
                    postUploadData(ICMeasureStep.ICMeasureStepAdcStart, _weightData.clone());


                } else if (packetType == 0xC0) { // center data
                    // Handled the same way as 0xA0, except that the kg scale division is set to 3.
                    double weight_kg_l = (double)dict.get("weight_kg_l");
                    double weight_lb_l = (double)dict.get("weight_lb_l");
                    int weight_st_l = (int)dict.get("weight_st_l");
                    double weight_st_lb_l = (double)dict.get("weight_st_lb_l");
                    double weight_kg_r = (double)dict.get("weight_kg_r");
                    double weight_lb_r = (double)dict.get("weight_lb_r");
                    int weight_st_r = (int)dict.get("weight_st_r");
                    double weight_st_lb_r = (double)dict.get("weight_st_lb_r");
                    int precision = (int)dict.get("precision");
                    int weight_percent_l = (int)dict.get("weight_percent_l");
                    int weight_percent_r = (int)dict.get("weight_percent_r");
                    int weight_g_l = (int)dict.get("weight_g_l");
                    int weight_g_r = (int)dict.get("weight_g_r");
                    int kg_scale_division = (int)dict.get("kg_scale_division");
                    int lb_scale_division = (int)dict.get("lb_scale_division");

                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }

                    if (_weightCenterData == null || _weightDataCopy == null) {
                        continue;
                    }
                    if(Math.abs(weight_kg_l - _weightCenterData.left_weight_kg) < 0.001) {
                        return;
                    }

                    double rightkg = _weightDataCopy.weight_kg - weight_kg_l;
                    _weightCenterData.left_weight_g = weight_g_l;
                    _weightCenterData.right_weight_g = weight_g_r;
                    _weightCenterData.kg_scale_division = 3;
                    _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                    _weightCenterData.isStabilized = false;
                    _weightCenterData.time = (long) (System.currentTimeMillis()/1000);

                    _weightCenterData.leftPercent = weight_percent_l;
                    _weightCenterData.rightPercent = weight_percent_r;


                    _weightCenterData.left_weight_kg = weight_kg_l;
                    _weightCenterData.right_weight_kg = rightkg;
                    double left_lb = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                    double right_lb = _weightDataCopy.weight_lb - left_lb;
                    List right_st_lb = toStLb(right_lb);
                    int right_st = (int)right_st_lb.get(0);
                    double right_st_stlb = (double)right_st_lb.get(1);
                    List left_st_lb = toStLb(left_lb);
                    int left_st = (int)left_st_lb.get(0);
                    double left_st_stlb = (double)left_st_lb.get(1);
                    _weightCenterData.left_weight_lb = left_lb;
                    _weightCenterData.right_weight_lb = right_lb;
                    _weightCenterData.left_weight_st = left_st;
                    _weightCenterData.right_weight_st = right_st;
                    _weightCenterData.left_weight_st_lb = left_st_stlb;
                    _weightCenterData.right_weight_st_lb = right_st_stlb;
                    _weightCenterData.precision_kg = precision;
                    _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                    _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;

                    postUploadData(ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());
                } else if (packetType == 0xC4) { // stable center data
                    // Handled the same way as 0xA4, except that the kg scale division is set to 3;
                    // it also ends the balance phase and starts the impedance step.
                    double weight_kg_l = (double)dict.get("weight_kg_l");
                    double weight_lb_l = (double)dict.get("weight_lb_l");
                    int weight_st_l = (int)dict.get("weight_st_l");
                    double weight_st_lb_l = (double)dict.get("weight_st_lb_l");
                    double weight_kg_r = (double)dict.get("weight_kg_r");
                    double weight_lb_r = (double)dict.get("weight_lb_r");
                    int weight_st_r = (int)dict.get("weight_st_r");
                    double weight_st_lb_r = (double)dict.get("weight_st_lb_r");
                    int precision = (int)dict.get("precision");
                    int weight_percent_l = (int)dict.get("weight_percent_l");
                    int weight_percent_r = (int)dict.get("weight_percent_r");
                    int weight_g_l = (int)dict.get("weight_g_l");
                    int weight_g_r = (int)dict.get("weight_g_r");
                    int kg_scale_division = (int)dict.get("kg_scale_division");
                    int lb_scale_division = (int)dict.get("lb_scale_division");

                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }

                    if (_weightCenterData == null || _weightDataCopy == null) {
                        continue;
                    }

                    double rightkg = _weightDataCopy.weight_kg - weight_kg_l;

                    _weightCenterData.left_weight_g = weight_g_l;
                    _weightCenterData.right_weight_g = weight_g_r;
                    _weightCenterData.kg_scale_division = 3;
                    _weightCenterData.lb_scale_division = _weightDataCopy.lb_scale_division;
                    _weightCenterData.isStabilized = true;
                    _weightCenterData.time = (long) (System.currentTimeMillis()/1000);

                    _weightCenterData.leftPercent = weight_percent_l;
                    _weightCenterData.rightPercent = weight_percent_r;


                    _weightCenterData.left_weight_kg = weight_kg_l;
                    _weightCenterData.right_weight_kg = rightkg;
                    double left_lb = ICCommon.kg2lb(weight_kg_l, _weightDataCopy.precision_lb);
                    double right_lb = _weightDataCopy.weight_lb - left_lb;
                    List right_st_lb = toStLb(right_lb);
                    int right_st = (int)right_st_lb.get(0);
                    double right_st_stlb = (double)right_st_lb.get(1);
                    List left_st_lb = toStLb(left_lb);
                    int left_st = (int)left_st_lb.get(0);
                    double left_st_stlb = (double)left_st_lb.get(1);
                    _weightCenterData.left_weight_lb = left_lb;
                    _weightCenterData.right_weight_lb = right_lb;
                    _weightCenterData.left_weight_st = left_st;
                    _weightCenterData.right_weight_st = right_st;
                    _weightCenterData.left_weight_st_lb = left_st_stlb;
                    _weightCenterData.right_weight_st_lb = right_st_stlb;
                    _weightCenterData.precision_kg = precision;
                    _weightCenterData.precision_lb = _weightDataCopy.precision_lb;
                    _weightCenterData.precision_st_lb = _weightDataCopy.precision_st_lb;


                    postUploadData(ICMeasureStep.ICMeasureStepMeasureCenterData, _weightCenterData.clone());

                    // Same closing steps as for 0xA4: the balance record is dropped, then AdcStart
                    // follows.
                    _weightCenterData = null;

                    postUploadData(ICMeasureStep.ICMeasureStepAdcStart, _weightData.clone());


                } else if (packetType == 0xA6) { // 计算结果
                    // Result packet: it carries the impedance list, the display unit, and the
                    // device type that decides whether body composition is computed here.
                    List adcs = (List)dict.get("adcs");
                    int unit = (int)dict.get("unit");
                    int device_type = (int)dict.get("device_type");

                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }


                    // The unit is synced before the record is finished, as in the real-time
                    // branch.
                    ICWeightUnit newunit = ICWeightUnit.valueOf(unit);
                    if (newunit != self.userInfo.weightUnit) {
                        self.userInfo.weightUnit = newunit;

                        Map<String, Integer> dict2 = new HashMap<>();
                        dict2.put("unit", unit);
                        dict2.put("type", 1);
                        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, dict2);

                    }

                    // Without a record, for instance after measure-over was already posted, the
                    // result is only logged.
                    if (_weightData != null) {
                        // Five values fill all five impedance fields: the last becomes the main
                        // impedance and the first four, in order, become imp2 to imp5. A single
                        // value fills only the main impedance, and any other count leaves the
                        // fields untouched.
                        if (adcs.size() == 5) {
                            _weightData.imp = (double)adcs.get(4);
                            _weightData.imp2 = (double)adcs.get(0);
                            _weightData.imp3 = (double)adcs.get(1);
                            _weightData.imp4 = (double)adcs.get(2);
                            _weightData.imp5 = (double)adcs.get(3);
                        } else if (adcs.size() == 1) {
                            _weightData.imp = (double)adcs.get(0);
                        }
                        _weightData.isStabilized = true;
                        _weightData.temperature = _temperature;
                        _weightData.time = (long) (System.currentTimeMillis()/1000);

                        // Starts from the default algorithm type; the device-type check below may
                        // replace it.
                        _weightData.bfa_type = ICCommon.getDefaultBFAType();
                        int sex = self.userInfo.sex.ordinal();
                        int age = self.userInfo.age;
                        int height = self.userInfo.height;
                        // The cast through float rounds the weight to float precision before BMI
                        // and body composition use it.
                        double weight_kg = (float) _weightData.weight_kg;
                        // BMI is computed with the WLA09 type value whichever algorithm type the
                        // record ends up with.
                        _weightData.bmi = ICAlgorithmManager.getBMI(weight_kg, height, ICBFAType.ICBFATypeWLA09.getValue(), userInfo.peopleType.ordinal());

                        // Device types 0x26 and 0xA6 match the form getDeviceType builds from 0x20
                        // or 0xA0 with a subtype of 6. They get body composition computed locally:
                        // five impedances select WLA11, any other count WLA09.
                        if (device_type == 0x26 || device_type == 0xA6) {
                            _weightData.data_calc_type = 0;
                            if (adcs.size() == 5) {
                                _weightData.bfa_type = ICBFAType.ICBFATypeWLA11;
                            } else {
                                _weightData.bfa_type = ICBFAType.ICBFATypeWLA09;
                            }
                            // The algorithm receives the weight, the height, the sex as the
                            // ordinal of the user's sex, the age, the chosen type, and the five
                            // impedance fields of the record.
                            ICBodyFatAlgorithmsParams algParam = new ICBodyFatAlgorithmsParams();
                            algParam.weight = weight_kg;
                            algParam.height = height;
                            algParam.sex = ICBodyFatAlgorithmsSex.valueOf(sex);
                            algParam.age = age;
                            algParam.algType = ICBodyFatAlgorithmsType.valueOf(_weightData.bfa_type.getValue());

                            algParam.imp1 = _weightData.imp;

                            algParam.imp2 = _weightData.imp2;

                            algParam.imp3 = _weightData.imp3;

                            algParam.imp4 = _weightData.imp4;

                            algParam.imp5 = _weightData.imp5;


                            ICBodyFatAlgorithmsResult bodyFatAlgorithmsResult = ICBodyFatAlgorithms.calc(algParam);
                            _weightData.bodyFatPercent = bodyFatAlgorithmsResult.bfr;

                            _weightData.subcutaneousFatPercent = bodyFatAlgorithmsResult.subcutfat;

                            _weightData.visceralFat = bodyFatAlgorithmsResult.vfal;

                            _weightData.musclePercent = bodyFatAlgorithmsResult.muscle;

                            _weightData.bmr = bodyFatAlgorithmsResult.bmr;

                            _weightData.boneMass = bodyFatAlgorithmsResult.bone;

                            _weightData.moisturePercent = bodyFatAlgorithmsResult.water;

                            _weightData.physicalAge = bodyFatAlgorithmsResult.age;

                            _weightData.proteinPercent = bodyFatAlgorithmsResult.protein;

                            _weightData.smPercent = bodyFatAlgorithmsResult.sm;

                            // Segment values for arms, legs and trunk are filled only for WLA11,
                            // the five-impedance case.
                            if (_weightData.bfa_type == ICBFAType.ICBFATypeWLA11) {
                                _weightData.extData = new ICWeightExtData();
                                _weightData.extData.left_arm = bodyFatAlgorithmsResult.leftArmBodyfatPercentage;
                                _weightData.extData.right_arm = bodyFatAlgorithmsResult.rightArmBodyfatPercentage;
                                _weightData.extData.left_leg = bodyFatAlgorithmsResult.leftLegBodyfatPercentage;
                                _weightData.extData.right_leg = bodyFatAlgorithmsResult.rightLegBodyfatPercentage;
                                _weightData.extData.all_body = bodyFatAlgorithmsResult.trunkBodyfatPercentage;
                                _weightData.extData.left_arm_kg = bodyFatAlgorithmsResult.leftArmBodyfatMass;
                                _weightData.extData.right_arm_kg = bodyFatAlgorithmsResult.rightArmBodyfatMass;
                                _weightData.extData.left_leg_kg = bodyFatAlgorithmsResult.leftLegBodyfatMass;
                                _weightData.extData.right_leg_kg = bodyFatAlgorithmsResult.rightLegBodyfatMass;
                                _weightData.extData.all_body_kg = bodyFatAlgorithmsResult.trunkBodyfatMass;
                                _weightData.extData.left_arm_muscle = bodyFatAlgorithmsResult.leftArmMuscle;
                                _weightData.extData.right_arm_muscle = bodyFatAlgorithmsResult.rightArmMuscle;
                                _weightData.extData.left_leg_muscle = bodyFatAlgorithmsResult.leftLegMuscle;
                                _weightData.extData.right_leg_muscle = bodyFatAlgorithmsResult.rightLegMuscle;
                                _weightData.extData.all_body_muscle = bodyFatAlgorithmsResult.trunkMuscle;
                                _weightData.extData.left_arm_muscle_kg = bodyFatAlgorithmsResult.leftArmMuscleMass;
                                _weightData.extData.right_arm_muscle_kg = bodyFatAlgorithmsResult.rightArmMuscleMass;
                                _weightData.extData.left_leg_muscle_kg = bodyFatAlgorithmsResult.leftLegMuscleMass;
                                _weightData.extData.right_leg_muscle_kg = bodyFatAlgorithmsResult.rightLegMuscleMass;
                                _weightData.extData.all_body_muscle_kg = bodyFatAlgorithmsResult.trunkMuscleMass;
                            }
                        } else if (device_type == 0x24 || device_type == 0xA4) {
                            _weightData.data_calc_type = 2;
                            _weightData.bfa_type = ICCommon.getDefaultBFAType();
                        }
                        // After the result, scales with heart-rate support move to the heart-rate
                        // step and keep the record for packet 0xA7. Other scales end the
                        // measurement here and drop the record, and _isCall blocks any late
                        // heart-rate packet.
                        postUploadData(ICMeasureStep.ICMeasureStepAdcResult, _weightData.clone());
                        if (_isSupportHR) {
                            postUploadData(ICMeasureStep.ICMeasureStepHrStart, _weightData.clone());
                        } else {
                            _isCall = true;
                            postUploadData(ICMeasureStep.ICMeasureStepMeasureOver, _weightData.clone());
                            _weightData = null;
                        }
                    } else {
                        ICLoggerHandler.logWarn(device.getMacAddr(), "no weight data");
                    }
                } else if (packetType == 0xA7) { // hr
                    // A heart-rate packet cancels the delay timer before the checks below.
                    if (_delayTimer != null) {
                        _delayTimer.stop();
                        _delayTimer = null;
                    }
                    // Once the measurement has ended, or when there is no weight record,
                    // heart-rate packets are ignored.
                    if (_isCall || _weightData == null) {
                        return;
                    }
                    int data_type = (int)dict.get("data_type");
                    // Only data_type 0 completes the measurement: the heart rate is stored, the
                    // result and measure-over are posted, and the record is dropped. Other data
                    // types leave the record waiting.
                    if (data_type == 0) {   //HeartRate
                        _isCall = true;
                        int hr = (int)dict.get("hr");
                        _weightData.hr = hr;
                        postUploadData(ICMeasureStep.ICMeasureStepHrResult, _weightData.clone());
                        postUploadData(ICMeasureStep.ICMeasureStepMeasureOver, _weightData.clone());
                        _weightData = null;
                    }
                } else if (packetType == 0xCD) { // 历史数据
                    // Stored-record packet. It is rebuilt from nested weight and balance maps into
                    // a standalone history model, without touching the live measurement state.
                    Map weight = (Map)dict.get("weight");
                    Map coord = (Map)dict.get("coord");
                    List adcs = (List)dict.get("adcs");
                    int hr = (int)dict.get("hr");
                    int time = (int)dict.get("time");
                    int uint = (int)dict.get("uint");
                    int alg_type = (int)dict.get("alg_type");
                    int device_type = (int)dict.get("device_type");
                    ICWeightHistoryData model = new ICWeightHistoryData();
                    // Starts with the user's algorithm type; the device-type block below may
                    // replace it.
                    model.bfa_type = self.userInfo.bfaType;
                    // Impedances map as in the live result: with five values, the last one is the
                    // main impedance.
                    if (adcs.size() == 5) {
                        model.imp = (double)adcs.get(4);
                        model.imp2 = (double)adcs.get(0);
                        model.imp3 = (double)adcs.get(1);
                        model.imp4 = (double)adcs.get(2);
                        model.imp5 = (double)adcs.get(3);
                    } else if (adcs.size() == 1) {
                        model.imp = (double)adcs.get(0);
                    }
                    model.hr = hr;
                    {
                        // The nested weight map carries the same fields as a real-time packet.
                        int dianji = (int)weight.get("dianji");
                        int supportZx = (int)weight.get("supportZx");
                        int supportPh = (int)weight.get("supportPh");
                        int supportHr = (int)weight.get("supportHr");
                        int precisionLb = (int)weight.get("precision_lb");
                        int precisionKg = (int)weight.get("precision_kg");
                        // The casts here expect Float values, while the live branches expect
                        // Double.
                        float weight_st_lb = (float)weight.get("weight_st_lb");
                        int weight_st = (int)weight.get("weight_st");
                        float weight_lb = (float)weight.get("weight_lb");
                        int weight_g = (int)weight.get("weight_g");
                        float weight_kg = (float)weight.get("weight_kg");
                        int kg_scale_division = (int)weight.get("kg_scale_division");
                        int lb_scale_division = (int)weight.get("lb_scale_division");
                        int has_temperature = (int)weight.get("has_temperature");

                        model.kg_scale_division = kg_scale_division;
                        model.lb_scale_division = lb_scale_division;
                        model.electrode = dianji == 1? 8:4;
                        model.precision_kg = precisionKg;
                        model.precision_st_lb = precisionLb;
                        model.precision_lb = precisionLb;
                        model.weight_g = weight_g;
                        model.weight_kg = weight_kg;
                        model.weight_lb = weight_lb;
                        model.weight_st = weight_st;
                        model.weight_st_lb = weight_st_lb;
                        // The timestamp is the packet's own time field, not the current clock.
                        model.time = time;

                        // Balance data is attached only when the stored record reports balance
                        // support. Both sides come straight from the packet here instead of being
                        // derived from the total.
                        if (supportPh == 1) {
                            float weight_kg_l = (float)coord.get("weight_kg_l");
                            float weight_lb_l = (float)coord.get("weight_lb_l");
                            int weight_st_l = (int)coord.get("weight_st_l");
                            float weight_st_lb_l = (float)coord.get("weight_st_lb_l");
                            float weight_kg_r = (float)coord.get("weight_kg_r");
                            float weight_lb_r = (float)coord.get("weight_lb_r");
                            int weight_st_r = (int)coord.get("weight_st_r");
                            float weight_st_lb_r = (float)coord.get("weight_st_lb_r");
                            int precision = (int)coord.get("precision");
                            int weight_percent_l = (int)coord.get("weight_percent_l");
                            int weight_percent_r = (int)coord.get("weight_percent_r");
                            int weight_g_l = (int)coord.get("weight_g_l");
                            int weight_g_r = (int)coord.get("weight_g_r");
                            int center_kg_scale_division = (int)coord.get("kg_scale_division");
                            int center_lb_scale_division = (int)coord.get("lb_scale_division");

                            ICWeightCenterData centerData = new ICWeightCenterData();
                            model.centerData = centerData;
                            centerData.left_weight_g = weight_g_l;
                            centerData.right_weight_g = weight_g_r;
                            centerData.kg_scale_division = center_kg_scale_division;
                            centerData.lb_scale_division = center_lb_scale_division;
                            centerData.isStabilized = true;
                            centerData.time = time;
                            centerData.leftPercent = weight_percent_l;
                            centerData.rightPercent = weight_percent_r;
                            centerData.left_weight_kg = weight_kg_l;
                            centerData.right_weight_kg = weight_kg_r;
                            centerData.left_weight_lb = weight_lb_l;
                            centerData.right_weight_lb = weight_lb_r;
                            centerData.left_weight_st = weight_st_l;
                            centerData.right_weight_st = weight_st_r;
                            centerData.left_weight_st_lb = weight_st_lb_l;
                            centerData.right_weight_st_lb = weight_st_lb_r;
                            centerData.precision_kg = precision;
                            centerData.precision_lb = model.precision_lb;
                            centerData.precision_st_lb = model.precision_st_lb;
                        }

                    }
                    {
                        // Same device-type rule as the live result, but history records get no
                        // body-composition calculation; only the algorithm type and calc type are
                        // set.
                        if (device_type == 0x26 || device_type == 0xA6) {
                            model.data_calc_type = 0;
                            model.bfa_type = ICCommon.getDefaultBFAType();
                            if (adcs.size() == 5) {
                                model.bfa_type = ICBFAType.ICBFATypeWLA11;
                            } else {
                                model.bfa_type = ICBFAType.ICBFATypeWLA09;
                            }
                        } else if (device_type == 0x24 || device_type == 0xA4) {
                            model.data_calc_type = 2;
                            model.bfa_type = ICCommon.getDefaultBFAType();
                        }
                    }
                    // Unlike live steps, history goes out as a plain upload-data event carrying
                    // the model itself.
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, model);
                }
            }

            // An empty decode result means a complete packet was not understood, so its raw bytes
            // are logged in hex.
            if (dataList.size() == 0) {
                ICLoggerHandler.logWarn(device.getMacAddr(), "decode failed:%s", ICCommon.byte2hex(packetData.data));

            }
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect) {
            /// ignore
        } else if (packetData.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError) {
            ICLoggerHandler.logWarn(device.getMacAddr(), "verify data error");
        }
    }

    /**
     * Builds the device-type value sent in the user info: 0x20 in connect mode or 0xA0 otherwise,
     * OR-ed with the scan subtype. Example: subtype 6 gives 0x26 when connected and 0xA6 over
     * broadcast. Subtype bits that overlap 0x20 or 0xA0 merge into them instead of adding.
     */
    private int getDeviceType() {
        int deviceType = 0;
        if (self.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect) {
            deviceType |= 0x20;
        } else {
            deviceType |= 0xA0;
        }
        deviceType |= self.scanInfo.deviceSubType;
        return deviceType;
    }

    /**
     * Sends the scale the clock, the time-zone offset, the display unit and the profile of user
     * slot 1, encoded by the protocol handler and queued for writing. It runs once after notify
     * setup and again whenever the unit is changed through settings.
     */
    private void updateInfo() {
        int time = (int)(System.currentTimeMillis() / 1000);
        // The raw offset is in milliseconds and leaves out daylight saving time.
        int utc_offset = TimeZone.getDefault().getRawOffset();
        HashMap<String,Object> dict = new HashMap<>();
        dict.put("device_type", getDeviceType());
        dict.put("time" , time);
        dict.put("utc_offset", utc_offset);
        dict.put("unit", (int)(self.userInfo.weightUnit.getValue()));
        dict.put("user_index", 1);
        dict.put("height",   self.userInfo.height);
        dict.put("weight",   self.userInfo.weight);
        // Sex is sent as 1 when the user's sex ordinal is 1, and as 2 for any other value.
        dict.put("sex",   (self.userInfo.sex.ordinal() == 1 ? 1 : 2));
        dict.put("age",   self.userInfo.age);

        List<byte[]> list = _protocolHandler.encodeData(dict, 1);
        // Nothing is queued when encoding yields no packets.
        if (list != null && list.size() > 0) {
            addWriteDatasNoEventId(list);
        }
    }

    //MARK: 重写父类方法

    @Override
    public void onBleStateChange(ICBleState state) {
        // Any adapter state change ends the worker, whatever the new state.
        postWorkerOver();
    }

    /**
     * A connection continues with service discovery. Any other state ends the measurement: both
     * timers are stopped and the stable flag is cleared, then the worker is finished and a
     * disconnect is reported.
     */
    @Override
    public void onConnectState(ICDeviceConnectState state, Exception exception) {
        if (state == ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {

            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            if (_timer != null) {
                _timer.stop();
                _timer = null;
            }
            _bStabilized = false;
            postWorkerOver();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * The discovery result is not inspected; the characteristics of the one service this scale
     * uses are requested directly.
     */
    @Override
    public void onDiscoverServices( List<String> services, Exception exception) {
        discoverCharacteristics("0000FFB0-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Finishes connect-mode setup in order: pick the write mode, enable notifications, wait 100 ms
     * on the calling thread, send the user info, then report connected. An interrupt only cuts the
     * pause short and is printed.
     */
    @Override
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception exception) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {

            for (ICBleCharacteristicModel model:characteristics) {
                if (model.characteristic.equalsIgnoreCase("0000FFB1-0000-1000-8000-00805F9B34FB")) {
                    if ((model.property & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue()) == 1) {
                        // 不需要resp
                        _isWriteWithResp = false;
                        break;
                    }
                }
            }

            setNotify(true, "0000FFB0-0000-1000-8000-00805F9B34FB","0000FFB2-0000-1000-8000-00805F9B34FB");

            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            updateInfo();

            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    /**
     * Notifications on the scale service are fed to the protocol handler, which returns an
     * incomplete packet until all fragments have arrived.
     */
    @Override
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristic, Exception exception) {
        if (service.equalsIgnoreCase("0000FFB0-0000-1000-8000-00805F9B34FB")) {
            ICBleProtocolPacketData packetData = _protocolHandler.addData(data);
            handlePacketData(packetData, characteristic.characteristic);
        }
    }

    /**
     * Only delegates to the base class; nothing is resent to the scale here, and only the unit
     * setting below calls updateInfo.
     */
    @Override
    public void onUpdateUserInfo(ICUserInfo transformedUserInfo, ICUserInfo userInfo) {
        super.onUpdateUserInfo(transformedUserInfo, userInfo);
    }

    /**
     * Broadcast scales cannot receive commands, so every setting is answered as not supported. In
     * connect mode only the unit setting is acted on: it updates the user info and resends the
     * whole info block. No feedback is posted here for it or for other codes.
     */
    @Override
    public void onSettingCmdEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode code, Object obj) {
        if (self.scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            self.postFeedBackSettingEvent(eventId, ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
        } else {

            if (code == ICSettingPublishEvent.ICSettingPublishCode.ICSettingPublishCodeSetScaleUnit) {
                ICWeightUnit unit = (ICWeightUnit)obj;
                self.userInfo.weightUnit = unit;
                updateInfo();
            }
        }
    }

    /**
     * Each acknowledgment, successful or not, moves the write queue on by one packet.
     */
    @Override
    public void onWriteResult(String service, ICBleCharacteristicModel characteristic, Exception exception) {
        writeNext();
    }

    /**
     * Broadcast mode has no link to close, so stopping means setting the stop flag, ending the
     * scan and finishing the worker; connect mode leaves it to the base class.
     */
    @Override
    public void stop() {
        if (scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            bStop = true;
            stopScan();
            postWorkerOver();
        } else {
            super.stop();
        }
    }

    //MARK: 广播模式
    @Override
    public void onScanDevice(ICBleUScanDeviceModel device) {
        // Broadcast scales put their packets in manufacturer data. Scan results without it are
        // skipped, and the rest go through the same decoder and handler as notifications.
        if (device.manfactureData != null) {
            ICBleProtocolPacketData packetData = _protocolHandler.addData(device.manfactureData);
            handlePacketData(packetData, null);
        }
    }
}
