/*
 * Reads a BLE ruler whose notifications carry text lines that end in carriage returns, and turns
 * each decoded reading into upload events. initWorker creates the carry-over buffer and protocol
 * handler and then connects. A successful connection leads to service discovery, then
 * characteristic discovery, then enabling notifications and posting Connected. onUploadData joins
 * notification bytes into complete lines and keeps any unfinished tail for the next call, then
 * hands the complete lines to handlePacketData. handlePacketData compares each reading with
 * _rulerData, the last reading it posted, so an unchanged reading is not posted again.
 */
package cn.galvilio.icdevicemanager.manager.worker.ruler;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICStreamBuffer;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICRulerGemWorker extends ICBaseWorker {
    private boolean _bStabilized;
    private boolean _bFirstUpload;
    /**
     * Created lazily by the first type-0 entry and kept across calls. A clone of it is posted,
     * never the field itself.
     */
    private ICRulerData _rulerData;

    private ICTimer _delayTimer;

    private ICBleProtocol _protocolHandler;

    public void initWorker() {
        _bFirstUpload = true;
        _bStabilized = false;
        // Created before connect() so it already exists when the first notification reaches
        // onUploadData.
        _uploadData = ICStreamBuffer.createWithSize(64);
        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerRulerGem);
        connect();
    }

    public void dealloc() {
        if (_delayTimer != null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    private void handlePacketData(byte []broadcastData,String uuid) {
        // decodeData yields one map per decoded entry. An empty list is logged as a decode failure
        // after the loop.
        List<Map<String,Object>> datas = _protocolHandler.decodeData(broadcastData,0);
        for (Map<String,Object> data : datas) {
            ICLoggerHandler.logInfo(self.device.getMacAddr(),"decode data:%s", ICCommon.convertDictToString(data));
            Integer type = (Integer) data.get("type");
            if (type == 0) {
                int stable = (int)data.get("state");
                Double inch = (Double) data.get("inch");
                Double cm = (Double) data.get("cm");
                Integer precision_mm = (Integer) data.get("mm");
                Integer unitValue = (Integer) data.get("unit");
                Integer gemMode = (Integer) data.get("mode");

                if (_rulerData == null) {
                    _rulerData = new ICRulerData();
                }

                boolean stabled = false;
                // Only state 1 counts as stable; any other value is unstable.
                if (stable == 1) {
                    stabled = true;
                }

                ICConstant.ICRulerUnit unit = ICConstant.ICRulerUnit.ICRulerUnitInch;
                // Unit code 0 maps to centimetres; every other code maps to inch.
                if (unitValue == 0) {
                    unit = ICConstant.ICRulerUnit.ICRulerUnitCM;
                }
                // A unit change is stored in userInfo and posted as its own event, with type 2,
                // before the skip check. It is therefore reported even when the reading itself is
                // skipped.
                if (unit != self.userInfo.rulerUnit) {
                    self.userInfo.rulerUnit = unit;
                    Map<String,Object> lparam = new HashMap<>();
                    lparam.put("type",2);
                    lparam.put("unit",unit);
                    self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,lparam);
                }
                // 已经结束, 没必要继续解析
                if (_rulerData.isStabilized && Math.abs(cm-_rulerData.distance_cm) < 0.001f) {
                    // Only this entry is skipped; later entries in datas are still processed.
                    continue;
                }
                // Posting needs a change in the stability flag or a cm change above 0.001. Stored
                // unstable 12.5 with new unstable 12.5 posts nothing. Stored unstable 12.5 with
                // new stable 12.5 posts, because the flag differs.
                boolean needSend = _rulerData.isStabilized != stabled;
                if (Math.abs(cm-_rulerData.distance_cm) > 0.001f) {
                    needSend = true;
                }

                if (needSend) {
                    _rulerData.isStabilized = stabled;
                    _rulerData.distance_in = inch;
                    _rulerData.distance_cm = cm;
                    // Centimetres times 100, truncated, so 12.345 cm gives 1234.
                    _rulerData.distance = (int)(cm * 100);
                    // Read from userInfo, which the unit check above has already set to the
                    // device's unit.
                    _rulerData.unit = self.userInfo.rulerUnit;
                    _rulerData.mode = ICConstant.ICRulerMeasureMode.ICRulerMeasureModeLength;
                    _rulerData.precision_in = 2;
                    _rulerData.precision_cm = 1;
                    _rulerData.partsType = ICConstant.ICRulerBodyPartsType.ICRulerPartsTypeShoulder;
                    // Whole seconds since the epoch.
                    _rulerData.time = System.currentTimeMillis() / 1000;

                    if (needSend) {
                        self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData,_rulerData.clone());
                    }
                }
            }
            else if(type == 1) {

            }
        }
        if (datas.size() == 0) {
            ICLoggerHandler.logWarn(self.device.getMacAddr(),"decode failed:%s",ICCommon.byte2hex(broadcastData));
        }
    }

    public void onBleStateChange(ICConstant.ICBleState bleState) {
        // Any adapter state change ends the worker.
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
            // The worker is ended before Disconnected is posted.
            _bStabilized = false;
            postWorkerOver();
            self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected,null);
        }
    }

    public void onDiscoverServices(List<String> serviceUUIDs, Exception e) {
        discoverCharacteristics("0783B03E-8535-B5A0-7140-A304D2495CB7");
    }

    public void onDiscoverCharacteristics(String serviceUUID, List<ICBleCharacteristicModel> characteristicUUIDs, Exception e) {
        // Connected is reported only after notifications are enabled on this service.
        if(serviceUUID.equalsIgnoreCase("0783B03E-8535-B5A0-7140-A304D2495CB7")) {
            setNotify(true,"0783B03E-8535-B5A0-7140-A304D2495CB7","0783B03E-8535-B5A0-7140-A304D2495CB8");
            self.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected,null);
        }
    }

    private ICStreamBuffer _uploadData;
    public void onUploadData(byte[] value, String serviceUUID, ICBleCharacteristicModel c, Exception e) {
        if (serviceUUID.equalsIgnoreCase("0783B03E-8535-B5A0-7140-A304D2495CB7")) {
            // Example: the buffer holds "12.3\r45". The split gives "12.3" and "45"; "12.3\r" goes
            // to newData and "45" stays buffered. A next notification of "6\r" makes the buffer
            // "456\r", which is passed on whole.
            _uploadData.WriteData(value);
            String datas = new String(_uploadData.GetBuffer());
            List<String> arrays = new ArrayList<>();
            String []array = datas.split("\r");
            // If the buffer holds only carriage returns, split returns no pieces and the buffer is
            // left as it is.
            if (array.length == 0) return;
            // Empty pieces, from leading or repeated carriage returns, are dropped.
            for (String item : array) { if (item.length() > 0) arrays.add(item); }

            ICStreamBuffer newData = ICStreamBuffer.createWithSize(64);
            // Every piece except the last is followed by a carriage return in the buffer, so it is
            // complete and is re-terminated with 0x0d.
            for (int i = 0; i < arrays.size()-1; ++i) {
                String item = arrays.get(i);
                byte []data = item.getBytes();
                newData.WriteData(data);
                newData.WriteByte((byte) 0x0d);
            }

            // Cleared here so that afterwards the buffer holds at most the unfinished tail.
            _uploadData.Clear();

            String subData = arrays.get(arrays.size()-1);
            // Without a trailing carriage return the last piece is incomplete and is kept for the
            // next notification. With one, the piece is complete and is sent now.
            if (datas.charAt(datas.length() - 1) != '\r') {
                _uploadData.WriteData(subData.getBytes());
            } else {
                newData.WriteData(subData.getBytes());
                newData.WriteByte((byte) 0x0d);
            }

            // newData holds no lines when only an unfinished tail arrived.
            handlePacketData(newData.GetBuffer(), c.characteristic);
        }
    }

    public void onSettingCmdEvent(Integer dataId, ICSettingPublishEvent.ICSettingPublishCode code, Object obj) {
        // Every setting command is answered with not supported.
        self.postFeedBackSettingEvent(dataId, ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }
}
