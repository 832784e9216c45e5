/*
 * Runs a firmware upgrade over BLE as a command-and-reply exchange with the device. initWorker
 * reads the OTA file through ICBleProtocol, adds up the group counts of all its partitions, and
 * only then connects. After discovery and enabling notifications on the FF03 characteristic, the
 * first command sent depends on whether the broadcast name shows the device is already in upgrade
 * mode. Each decoded reply's resp_type picks the next step: part info, the next group, the next
 * partition, or reboot. Commands go out with response on FF02 and group data without response on
 * FF04, through two queues that onWriteResult advances. Progress is posted as upload events, and a
 * disconnect before success leads to a reconnect.
 */
package cn.galvilio.icdevicemanager.manager.worker.ota;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseOTAWorker;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICUpgradeStatus;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUBaseModel;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICSkipOTAWorker extends ICBaseOTAWorker {

    /**
     * Command packets written with response to FF02. The head entry is the one being sent, and
     * _writeIndex is the position of its current packet.
     */
    private ArrayList<ICBaseWorker.ICBleWriteDataObject> _writeDatas;
    private Integer _writeIndex;

    /**
     * True while a packet from _writeDatas is waiting for its write result. writeNext clears it,
     * and sets it again only if another packet is sent.
     */
    private boolean _isWriting;

    /**
     * Group data gets its own queue on FF04 so block packets never wait behind commands.
     * _writeNoRespIndex and _isNoRespWriting play the same roles as their FF02 counterparts.
     */
    private ArrayList<ICBaseWorker.ICBleWriteDataObject> _writeNoRespDatas;
    private Integer _writeNoRespIndex;
    private boolean _isNoRespWriting;

    /**
     * Created in initWorker with the jump rope OTA protocol version. It both reads the file and
     * encodes and decodes every packet.
     */
    private ICBleProtocol _protocolHandler;

    /**
     * First map that decodeData returned for the file. It holds "code" and a "partitions" list
     * whose maps each carry "group_count".
     */
    HashMap<String, Object> _ota_file_info;

    /// 是否是OTA中
    boolean _is_in_ota;
    /// 是否OTA成功
    boolean _is_ota_success;
    /// 是否通过有响应方式写数据
    boolean _isWriteWithResp;
    /// 分区编号
    int _part_index;
    /// 组序列号
    int _group_index;
    /// 上一次的响应类型
    int _last_cmd;
    /// 总组包数
    int _totalGroupBlockCount;
    /// 当前组包
    int _curGroupBlockIndex;
    /// 升级进度 临时
    int _percent;

    /// 延时断开定时器
    private ICTimer _delayTimer;

    /**
     * Resets all counters and queues, validates the file, then starts the connection. Every later
     * step is driven by BLE callbacks.
     */
    @Override
    public void initWorker() {
        _isWriteWithResp = true;
        // config
        _writeNoRespDatas = new ArrayList<>();
        _is_ota_success = false;
        _writeDatas = new ArrayList<>();
        _writeIndex = 0;
        _writeNoRespIndex = 0;
        _isNoRespWriting = false;
        _last_cmd = 0;
        _isWriting = false;

        // A broadcast name containing "PPlusOTA" means the device is already in upgrade mode. In
        // that case onUpdateNotificationState skips the enter command and sends the part-count
        // command directly.
        _is_in_ota = self.scanInfo.broadcastName.contains("PPlusOTA");

        _part_index = 0;
        _group_index = 0;
        _percent = 0;

        _protocolHandler = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerJumpRopeOTA);

        // 信息拆包
        _totalGroupBlockCount = 0;
        _curGroupBlockIndex = 0;

        HashMap<String, Object> dic = new HashMap<>();
        dic.put("filepath", self.otaFilePath);
        // decodeData is called in mode 1 with the file path. The first map it returns is taken as
        // the file's information.
        List<Map<String, Object>> ret = _protocolHandler.decodeData(new byte[1], 1, dic);
        if (ret!=null && ret.size() > 0) {
            _ota_file_info = (HashMap<String, Object>) ret.get(0);
            int code = (int)_ota_file_info.get("code");
            ICLoggerHandler.logInfo(self.device.macAddr,"load file: "+code);
            // A nonzero code means the file was rejected. The failure is posted and the worker
            // ends on the work thread, and connect is never called.
            if (code != 0) {
                ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                    @Override
                    public void onRun() {
                        postUpgradePercent(ICUpgradeStatus.ICUpgradeStatusFailFileInvalid);
                        postWorkerOver();
                    }
                });
                return;
            }
            List<Map> partitions = (List<Map>)(_ota_file_info.get("partitions"));
            // Summing group counts sets the progress denominator. For example, partitions with 10
            // and 30 groups give _totalGroupBlockCount = 40.
            for (Map map : partitions) {
                int group_count = (int)map.get("group_count");
                _totalGroupBlockCount += group_count;
            }
            connect();
        }
        else {
            // A null or empty decode result is also reported as an invalid file, without
            // connecting.
            ICLoggerHandler.logInfo(self.device.macAddr,"load file fail, "+self.otaFilePath);
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    postUpgradePercent(ICUpgradeStatus.ICUpgradeStatusFailFileInvalid);
                    postWorkerOver();
                }
            });
        }
    }

    /**
     * Stopping the timer here keeps a pending one-second disconnect from firing once the worker is
     * being released.
     */
    @Override
    public void dealloc() {
        if (_delayTimer!=null) {
            _delayTimer.stop();
            _delayTimer = null;
        }
        super.dealloc();
    }

    /**
     * Packets queued this way carry eventId 0 and go out on FF02 with response.
     */
    private void addWriteDatasNoEventId(List<byte[]> datas){
        ICBaseWorker.ICBleWriteDataObject object = new ICBaseWorker.ICBleWriteDataObject();
        object.eventId = 0;
        object.datas = datas;
        addWriteDatas(object);
    }

    /**
     * Empty or null objects are dropped with a warning. Sending starts only if nothing is in
     * flight and the queue was empty before this add. Otherwise the entry waits until writeNext
     * reaches it from onWriteResult.
     */
    private void addWriteDatas(ICBaseWorker.ICBleWriteDataObject object){
        if (object == null || object.datas.size() == 0) {
            ICLoggerHandler.logWarn(device.macAddr,"write data is empty");
            return;
        }
        // This is the size before the add, so only an entry put into an idle, empty queue triggers
        // an immediate write.
        Integer count = _writeDatas.size();
        _writeDatas.add(object);
        if (_isWriting == false && count == 0) {
            _writeIndex = 0;
            List<byte[]> datas = _writeDatas.get(0).datas;
            _isWriting = true;
            writeData(datas.get(_writeIndex), "5833FF01-9B8B-5191-6142-22A4536EF123",
                    "5833FF02-9B8B-5191-6142-22A4536EF123",
                    ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
        else if (_isWriteWithResp == false) {
            // 直接写数据
            writeData(_writeDatas.get(0).datas.get(_writeIndex), "5833FF01-9B8B-5191-6142-22A4536EF123",
                    "5833FF02-9B8B-5191-6142-22A4536EF123",
                    ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
            _writeDatas.remove(0);
        }
    }

    /**
     * Works like addWriteDatas, but for the FF04 queue, written without response with the extra
     * argument 5.
     */
    private void addWriteNoRespDatas(ICBaseWorker.ICBleWriteDataObject object){
        if (object == null || object.datas.size() == 0) {
            ICLoggerHandler.logWarn(device.macAddr,"write data is empty");
            return;
        }
        Integer count = _writeNoRespDatas.size();
        _writeNoRespDatas.add(object);
        if (_isNoRespWriting == false && count == 0) {
            _writeNoRespIndex = 0;
            List<byte[]> datas = _writeNoRespDatas.get(0).datas;
            _isNoRespWriting = true;
            writeData(datas.get(_writeNoRespIndex), "5833FF01-9B8B-5191-6142-22A4536EF123",
                    "5833FF04-9B8B-5191-6142-22A4536EF123",
                    ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse, 5);
        }
        else if (_isNoRespWriting == false) {
            // 直接写数据
            _isNoRespWriting = true;
            writeData(_writeNoRespDatas.get(0).datas.get(_writeNoRespIndex), "5833FF01-9B8B-5191-6142-22A4536EF123",
                    "5833FF04-9B8B-5191-6142-22A4536EF123",
                    ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse, 5);
        }
    }

    /**
     * Called after each FF04 write result. For example, with 3 packets in the head entry and
     * _writeNoRespIndex at 2, the index becomes 3, which reaches the size. The head is then
     * removed, the index resets to 0, and packet 0 of the next entry is sent. If the queue is now
     * empty, the queue goes idle with _isNoRespWriting false.
     */
    private void writeNoRespNext(){
        List<byte[]> datas;
        int count = _writeNoRespDatas.size();
        if (count == 0) {
            _writeNoRespIndex = 0;
            _isNoRespWriting = false;
            return;
        }
        _writeNoRespIndex += 1;
        _isNoRespWriting = false;
        datas = _writeNoRespDatas.get(0).datas;
        if (_writeNoRespIndex >= datas.size()) {
            _writeNoRespIndex = 0;
            _writeNoRespDatas.remove(0);
            if (_writeNoRespDatas.size()!=0) {
                datas = _writeNoRespDatas.get(0).datas;
            }
            else {
                datas = null;
            }
        }
        if (datas!=null) {
            _isNoRespWriting = true;
            writeData(datas.get(_writeNoRespIndex), "5833FF01-9B8B-5191-6142-22A4536EF123",
                    "5833FF04-9B8B-5191-6142-22A4536EF123",
                    ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse, 5);
        }
    }

    /**
     * Advances the FF02 command queue the same way after each write result. It removes the head
     * entry once its last packet has been acknowledged.
     */
    private void writeNext(){
        List<byte[]> datas;
        int count = _writeDatas.size();
        if (count == 0) {
            _writeIndex = 0;
            _isWriting = false;
            return;
        }
        _writeIndex += 1;
        // Cleared first so that when the queue drains it stays false. The next addWriteDatas then
        // starts a fresh write.
        _isWriting = false;
        datas = _writeDatas.get(0).datas;
        if (_writeIndex >= datas.size()) {
            _writeIndex = 0;
            _writeDatas.remove(0);
            if (_writeDatas.size()!=0) {
                datas = _writeDatas.get(0).datas;
            }
            else {
                datas = null;
            }
        }
        if (datas!=null) {
            _isWriting = true;
            writeData(datas.get(_writeIndex), "5833FF01-9B8B-5191-6142-22A4536EF123",
                    "5833FF02-9B8B-5191-6142-22A4536EF123",
                    ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * For Upgrading, the percent is the number of groups sent over the total, truncated. For
     * example, 13 of 40 gives 32. It is only posted if it is higher than the last one posted, so
     * equal or repeated values are dropped. Success always reports 100, and any other status
     * reports 0.
     */
    void postUpgradePercent(ICUpgradeStatus status){
        int percent = 0;
        if (status == ICUpgradeStatus.ICUpgradeStatusUpgrading) {
            percent = (int)(((_curGroupBlockIndex)/(_totalGroupBlockCount*1.0))*100);
            if (_percent >= percent) {
                return;
            }
            _percent = percent;
        }
        else if (status == ICUpgradeStatus.ICUpgradeStatusSuccess) {
            percent = 100;
        }
        HashMap<String, Object> upload_data = new HashMap<>();
        upload_data.put("type", 5);
        upload_data.put("status", status);
        upload_data.put("percent", percent);
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, upload_data);
    }

    /**
     * Every map decoded from a notification is handled in order. Each resp_type is stored in
     * _last_cmd before acting on it.
     */
    private void handlePacketData(byte[] datas, String serive){
        List<Map<String, Object>> ret = _protocolHandler.decodeData(datas, 0);
        ICLoggerHandler.logInfo(self.device.macAddr,"decode data: " + ICCommon.convertArrayToString(ret));
        for (Map<String, Object> map : ret) {
            int resp_type = (int)(map.get("resp_type"));
            int last_cmd = _last_cmd;
            _last_cmd = resp_type;
            // Both 0x81 and 0x85 send part info for _part_index starting at group 0. 0x85 first
            // moves on to the next partition.
            if (resp_type==0x81) {
                _group_index = 0;
                sendPartInfoData();
            }
            else if (resp_type==0x84) {
                if (_delayTimer != null) {
                    _delayTimer.stop();
                    _delayTimer = null;
                }
                // Arms a one-second disconnect. Every FF04 write result in onWriteResult stops the
                // timer, so it only fires if no group packet write completes in that time.
                _delayTimer = ICTimer.create(1000, new ICTimer.ICTimerCallBack() {
                    @Override
                    public void onCallBack() {
                        if (_delayTimer!=null) {
                            _delayTimer.stop();
                            _delayTimer = null;
                        }
                        cancelConnect();
                    }
                });
                _delayTimer.start();
                // The group index is sent before it is incremented, so groups go out as 0, 1, 2...
                // _curGroupBlockIndex counts groups across all partitions for progress.
                sendGroupInfoData();
                _group_index++;
                _curGroupBlockIndex++;
                postUpgradePercent(ICUpgradeStatus.ICUpgradeStatusUpgrading);
            }
            else if (resp_type==0x87) {
                sendGroupInfoData();
                _group_index++;
                _curGroupBlockIndex++;
                postUpgradePercent(ICUpgradeStatus.ICUpgradeStatusUpgrading);
            }
            else if (resp_type==0x85) {
                _group_index = 0;
                _part_index++;
                sendPartInfoData();
            }
            else if (resp_type==0x83) {
                // The flag is set before reboot is queued. The reboot command's write result then
                // calls cancelConnect, and the resulting disconnect ends the worker instead of
                // reconnecting.
                _is_ota_success = true;
                sendRebootData();
                postUpgradePercent(ICUpgradeStatus.ICUpgradeStatusSuccess);
            }
            else if (last_cmd==0x81) {
                _group_index = 0;
                sendPartInfoData();
            }
            else if (last_cmd==0x84) {
                sendGroupInfoData();
                _group_index++;
                _curGroupBlockIndex++;
                postUpgradePercent(ICUpgradeStatus.ICUpgradeStatusUpgrading);
            }
            else if (last_cmd==0x87) {
                sendGroupInfoData();
                _group_index++;
                _curGroupBlockIndex++;
                postUpgradePercent(ICUpgradeStatus.ICUpgradeStatusUpgrading);
            }
            else if (last_cmd==0x85) {
                _group_index = 0;
                _part_index++;
                sendPartInfoData();
            }
            else if (last_cmd==0x83) {
                _is_ota_success = true;
                sendRebootData();
                postUpgradePercent(ICUpgradeStatus.ICUpgradeStatusSuccess);
            }
            else {
                // 未识别断开连接
                ICLoggerHandler.logInfo(device.macAddr,"unknown resp type, disconnect, retry ota");
                // _is_ota_success is still false here, so onConnectState answers this disconnect
                // with postReConnect.
                cancelConnect();
            }
        }
    }

    /**
     * Encodes command type 5 with no parameters and queues it on FF02.
     */
    void sendEnterOTA(){
        HashMap<String, Object> params = new HashMap<>();
        List<byte[]> datas = _protocolHandler.encodeData(params, 5);
        if (datas!=null && datas.size() > 0) {
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Encodes command type 1 from the file path and queues it on FF02.
     */
    void sendPartCountInfoData(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("filepath", self.otaFilePath);
        List<byte[]> datas = _protocolHandler.encodeData(params, 1);
        if (datas!=null && datas.size() > 0) {
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Encodes command type 2 for the current partition and queues it on FF02.
     */
    void sendPartInfoData(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("filepath", self.otaFilePath);
        params.put("part_index", _part_index);
        List<byte[]> datas = _protocolHandler.encodeData(params, 2);
        if (datas!=null && datas.size() > 0) {
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Encodes command type 3 for the current partition and group. Unlike the other commands, it
     * goes to the no-response queue on FF04.
     */
    void sendGroupInfoData(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("filepath", self.otaFilePath);
        params.put("part_index", _part_index);
        params.put("block_index", _group_index);
        List<byte[]> datas = _protocolHandler.encodeData(params, 3);
        if (datas!=null && datas.size() > 0) {
            ICBaseWorker.ICBleWriteDataObject object = new ICBaseWorker.ICBleWriteDataObject();
            object.eventId = 0;
            object.datas = datas;
            addWriteNoRespDatas(object);
        }
    }

    /**
     * Encodes command type 6 with no parameters and queues it on FF02.
     */
    void sendRebootData(){
        HashMap<String, Object> params = new HashMap<>();
        List<byte[]> datas = _protocolHandler.encodeData(params, 6);
        if (datas!=null && datas.size() > 0) {
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Any adapter state change ends the worker, whatever the new state is.
     */
    @Override
    public void onBleStateChange(ICBleState state) {
        postWorkerOver();
    }

    /**
     * On connect, service discovery begins. On disconnect, the worker ends after success;
     * otherwise it reconnects and repeats the handshake.
     */
    @Override
    public void onConnectState(ICDeviceConnectState state, Exception e) {
        if (state == ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        }
        else {
            if (_is_ota_success) {
                postWorkerOver();
                postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
            }
            else {
                postReConnect();
            }
        }
    }

    /**
     * Only the one upgrade service's characteristics are requested, whatever services were found.
     */
    @Override
    public void onDiscoverServices(List<String> services, Exception e) {
        discoverCharacteristics("5833FF01-9B8B-5191-6142-22A4536EF123");
    }

    /**
     * For the upgrade service, notifications on FF03 are enabled and the connection is reported to
     * listeners.
     */
    @Override
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception e) {
        if (service.equalsIgnoreCase("5833FF01-9B8B-5191-6142-22A4536EF123")) {
            for (ICBleCharacteristicModel model : characteristics) {
                if (model.characteristic.equalsIgnoreCase("5833FF02-9B8B-5191-6142-22A4536EF123")
                        && (model.property.intValue()
                        & ICBleUBaseModel.ICBleCharacteristicProperty.ICBleCharacteristicPropertyWriteWithoutResponse.getValue())
                        == 1) {
                    break;
                }
            }
            setNotify(true, "5833FF01-9B8B-5191-6142-22A4536EF123", "5833FF03-9B8B-5191-6142-22A4536EF123");
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    /**
     * Blocks the calling thread for one second, then sends the first command. The enter command is
     * sent when the device is not yet in upgrade mode; otherwise the part-count command is sent.
     */
    @Override
    public void onUpdateNotificationState(String service, ICBleCharacteristicModel characteristic, Exception e) {
        if (service.equalsIgnoreCase("5833FF01-9B8B-5191-6142-22A4536EF123")) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (_is_in_ota == false) {
                sendEnterOTA();
            }
            else {
                sendPartCountInfoData();
            }
        }
    }

    /**
     * All data from the upgrade service is decoded, whichever characteristic it came from.
     */
    @Override
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristic, Exception error) {
        if (service.equalsIgnoreCase("5833FF01-9B8B-5191-6142-22A4536EF123")) {
            handlePacketData(data, characteristic.characteristic);
        }
    }

    @Override
    public void onUpdateUserInfo(ICUserInfo info, ICUserInfo infoPre) {
        super.onUpdateUserInfo(info, infoPre);
    }

    @Override
    public void onSettingCmdEvent(Integer eventId, ICSettingPublishEvent.ICSettingPublishCode code, Object data) {
        // 暂不支持设置
        self.postFeedBackSettingEvent(eventId,
                ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

    /**
     * A write error disconnects, which leads to a reconnect unless the upgrade has already
     * succeeded. FF04 results stop the delay timer and send the next group packet. Other results
     * advance the command queue, except after success, when the reboot command's result
     * disconnects.
     */
    @Override
    public void onWriteResult(String service, ICBleCharacteristicModel characteristic, Exception error) {
        if (error != null) {
            cancelConnect();
        }
        else if (characteristic.characteristic.equalsIgnoreCase("5833FF04-9B8B-5191-6142-22A4536EF123")) {
            if (_delayTimer != null) {
                _delayTimer.stop();
                _delayTimer = null;
            }
            writeNoRespNext();
        }
        else {
            if (_is_ota_success) {
                cancelConnect();
            }
            else {
                writeNext();
            }
        }
    }

    /**
     * In broadcast mode there is no connection, so scanning stops and the worker ends. Otherwise
     * notifications are turned off when connected before the base stop runs.
     */
    @Override
    public void stop() {
        if (scanInfo.communication_type == ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast) {
            bStop = true;
            stopScan();
            postWorkerOver();
        }
        else {
            if (state == ICDeviceConnectState.ICDeviceConnectStateConnected) {
                setNotify(false, "5833FF01-9B8B-5191-6142-22A4536EF123", "5833FF03-9B8B-5191-6142-22A4536EF123");
            }

            super.stop();
        }
    }
}
