/*
 * Acts as the base class for per-device workers. It sends Bluetooth commands as ICBlePublishEvent
 * messages through ICNotificationCenter, tagged with the worker's identifier. It receives
 * Bluetooth, setting and global events as a subscriber and routes each to an empty or default hook
 * that subclasses override. One of the initWithIdentifier overloads must run first: it fills the
 * device, user and scan fields, subscribes, and then calls initWorker. A subclass ends its life
 * through postWorkerOver or postReConnect, which unsubscribe and report to the worker manager.
 */
package cn.galvilio.icdevicemanager.manager.worker.base;

import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePBaseModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUConnectModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUReadRSSIModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanServiceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUSetNotifyModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUWriteDataResultModel;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingFeedbackEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ICBaseWorker implements ICNotificationCenter.ICNotificationCallBack {
    //Worker
    public String identifier;
    //广播信息
    public ICBleUScanDeviceModel scanInfo;

    //当前连接状态
    public ICDeviceConnectState state;
    //当前蓝牙状态
    public ICBleState bleState;
    /**
     * Set to false at init and to true by stop(). This class never reads it, so subclasses decide
     * what it guards.
     */
    public boolean bStop;
    //是否只处理本设备的搜索结果
    private boolean _bScanSelf;

    //设备信息
    public ICDevice device;
    /**
     * Holds a private clone of the caller's user info, so outside edits do not reach the worker. A
     * global update event replaces it with a fresh clone.
     */
    public ICUserInfo userInfo;
    /**
     * Unlike userInfo, the list is stored as the same reference at init and on update, without a
     * copy.
     */
    public List<ICUserInfo> userInfoList;

    /**
     * Points to this worker. Hooks in the event handlers are called through it, so subclass
     * overrides are the ones that run.
     */
    public ICBaseWorker self;
    public String otaFilePath;
    /**
     * Stays 0 when the map-based overload is used. A value of 1 makes onHandleGlobalEvent ignore
     * single user-info updates.
     */
    public int push_type;

    /**
     * The device, userInfo and config arguments must be non-null, because the method calls
     * getMacAddr, clone and get on them before anything else. The "ota_file_path" entry must be a
     * String or absent, or the cast throws.
     */
    public void initWithIdentifier(String identifier, ICDevice device, ICBleUScanDeviceModel scanInfo, ICUserInfo userInfo, List<ICUserInfo > userInfoList, Map<String, Object> config) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "create %s worker, userInfo:%s", getClass().getSimpleName(), userInfo);
        self = this;
        _bScanSelf = true;

        this.identifier = identifier;
        this.device = device;
        this.userInfo = userInfo.clone();
        this.scanInfo = scanInfo;

        this.userInfoList = userInfoList;
        this.otaFilePath = (String)config.get("ota_file_path");
        this.bStop = false;

        this.bleState = ICBleState.ICBleStatePoweredOn;

        // Fields are assigned before subscribing so that an event delivered right away sees a
        // filled worker. initWorker runs last, so subclass setup can rely on both the fields and
        // the subscriptions.
        ICNotificationCenter.subscribe(ICBleUploadEvent.class, this);
        ICNotificationCenter.subscribe(ICSettingPublishEvent.class, this);
        ICNotificationCenter.subscribe(ICGPublishEvent.class, this);
        this.initWorker();
    }
    /**
     * Same sequence as the other overload, but it stores push_type instead of reading an OTA path
     * from a config map.
     */
    public void initWithIdentifier(String identifier, ICDevice device, ICBleUScanDeviceModel scanInfo, ICUserInfo userInfo, List<ICUserInfo > userInfoList, int push_type) {
        ICLoggerHandler.logInfo(device.getMacAddr(), "create %s worker, userInfo:%s", getClass().getSimpleName(), userInfo);
        self = this;
        _bScanSelf = true;

        this.identifier = identifier;
        this.device = device;
        this.userInfo = userInfo.clone();
        this.scanInfo = scanInfo;

        this.userInfoList = userInfoList;
        this.push_type = push_type;
        this.bStop = false;

        this.bleState = ICBleState.ICBleStatePoweredOn;

        ICNotificationCenter.subscribe(ICBleUploadEvent.class, this);
        ICNotificationCenter.subscribe(ICSettingPublishEvent.class, this);
        ICNotificationCenter.subscribe(ICGPublishEvent.class, this);
        this.initWorker();
    }

    /**
     * Hook for subclass setup, called at the end of either initializer. It does nothing here.
     */
    public void initWorker() {
    }

    public void dealloc() {
        // Removes all of this worker's subscriptions, so no hook fires after this call.
        ICNotificationCenter.unsubscribe(this);
    }

    //订阅消息回调
    @Override
    public void onNotificationCallBack(ICBaseEvent event) {
        // Events of any other type are ignored. Only the three types subscribed at init are
        // expected here.
        if (event instanceof ICBleUploadEvent) {
            onHandleBleUploadEvent((ICBleUploadEvent) event);
        } else if (event instanceof ICSettingPublishEvent) {
            onHandleSettingEvent((ICSettingPublishEvent) event);
        } else if (event instanceof ICGPublishEvent) {
            onHandleGlobalEvent((ICGPublishEvent) event);
        }
    }

    //worker 结束动作
    public void stop() {
        // Only marks the worker as stopped and requests a disconnect. Subscriptions stay active,
        // so the resulting connect-state event still reaches onConnectState.
        this.bStop = true;
        // With a null argument, Java picks the most specific overload, so this call goes to the
        // public ICBlePBaseModel version rather than the private Object one.
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDisconnect, null);
    }

    //搜索 动作
    public void startScan() {
        startScan(true);
    }

    public void startScan(boolean bScanSelf) {
        _bScanSelf = bScanSelf;
        ICBlePScanModel model = new ICBlePScanModel();
        model.type = ICBlePScanModel.ICBlePScanType.ICBlePScanTypeScanDevice;
        // The scan request carries an empty service list, while stopScan fills its list from
        // ICConfigManager's configured services.
        model.addServices(new ArrayList<>());
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan, model);
    }

    public void stopScan() {
        ICBlePScanModel model = new ICBlePScanModel();
        model.type = ICBlePScanModel.ICBlePScanType.ICBlePScanTypeScanDevice;
        model.addServices(ICConfigManager.shared().getServices());
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, model);
    }

    //连接 动作
    public void connect() {
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeConnect, null);
    }

    //取消连接 动作
    public void cancelConnect() {
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDisconnect, null);
    }

    //开始扫描服务 动作
    public void discoverServices() {
        // Sent with an empty scan model, so no service filter is given for discovery.
        ICBlePScanModel model = new ICBlePScanModel();
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDiscoverService, model);
    }

    //scan characteristics of service
    public void discoverCharacteristics(String service) {
        ICBlePScanModel model = new ICBlePScanModel();
        // Asks for the characteristics of one service, with an empty list given as the
        // characteristic filter.
        model.setService(service, new ArrayList<>());
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeDiscoverCharacteristic, model);
    }


    public void setNotify(boolean enable, String service, String characteristic) {
        ICBlePSetNotifyModel model = new ICBlePSetNotifyModel();
        model.service = service;
        model.characteristic = characteristic;
        model.enable = enable;

        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeSetNotify, model);
    }

/** write (with response)    */
    /** withoutResponse          */
    public void writeData (byte[] data, String service, String characteristic, ICBlePWriteDataModel.ICBlePWriteDataType type) {
        // Logs the payload as hex before posting, so every write shows up in the device's log
        // under its MAC.
        ICLoggerHandler.logInfo(device.getMacAddr(), "write data:%s, type=%s", ICCommon.byte2hex(data), type);
        ICBlePWriteDataModel model = new ICBlePWriteDataModel();
        model.service = service;
        model.characteristic = characteristic;
        model.data = data;
        model.type = type;

        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeWriteValue, model);
    }
    public void readData (String service, String characteristic) {
        ICBlePReadDataModel model = new ICBlePReadDataModel();
        model.service = service;
        model.characteristic = characteristic;

        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeReadValue, model);
    }

    //子类 call
    public void postWorkerOver() {
        // Unsubscribes before announcing the end, so no upload event can reach a worker that the
        // manager is about to drop.
        this.dealloc();
        ICLoggerHandler.logInfo(device.getMacAddr(), "worker over");
        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeWorkerOver, this);
    }

    public void postReConnect() {
        // Unsubscribes without going through dealloc, then passes itself to the manager in the
        // reconnect event.
        ICNotificationCenter.unsubscribe(this);
        this.postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeReConnect, this);
    }

    public void postAdv(byte[] adv) {
        // A byte array is not an ICBlePBaseModel, so this resolves to the private Object overload.
        this.postBleEvent(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypePostAdv, adv);
    }

    //worker send event 到worker manager
    public void postWorkerEvent(ICWUploadEvent.ICWUploadEventType eventType, Object model) {
        // Carries the device and identifier, so the manager can tell which worker sent it. The
        // last argument is always null here.
        ICWUploadEvent event = ICWUploadEvent.create(eventType, device, this.identifier, model, null);
        ICNotificationCenter.post(event);
    }

    //send event 到ble manager
    public void postBleEvent(ICBlePublishEvent.ICBlePublishEventType eventType, ICBlePBaseModel model) {
        ICNotificationCenter.post(ICBlePublishEvent.create(eventType, this.identifier, model));
    }

    /**
     * Private overload for raw payloads such as advertising bytes, which the typed public version
     * cannot accept.
     */
    private void postBleEvent(ICBlePublishEvent.ICBlePublishEventType eventType, Object data) {
        ICBlePublishEvent event = ICBlePublishEvent.create(eventType, this.identifier, data);
        ICNotificationCenter.post(event);
    }

    public void postFeedBackSettingEvent(Integer eventId, ICSettingCallBackCode code) {
        // Answers a setting request by echoing its event id, together with a result code and this
        // worker's device.
        ICSettingFeedbackEvent event = new ICSettingFeedbackEvent();
        event.feedbackEventId = eventId;
        event.code = code;
        event.device = device;
        ICNotificationCenter.post(event);
    }

    //子类 回调
    public void onReceiveMemoryWarning() {

    }
    //广播
    public void onScanDevice(ICBleUScanDeviceModel model) {
    }
    //连接状态
    public void onConnectState(ICDeviceConnectState state, Exception error) {
    }
    //回调 服务 集合
    public void onDiscoverServices(List<String> services, Exception error) {
    }
    //回调 特征 集合
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception error) {
    }
    //回调 某个服务 特征 写数据 返回结果
    public void onWriteResult(String service, ICBleCharacteristicModel characteristic, Exception error) {
    }
    //回调 蓝牙状态
    public void onBleStateChange(ICBleState state) {
    }
    //回调 服务/特征，打开/关闭，通知状态
    public void onUpdateNotificationState(String service, ICBleCharacteristicModel characteristic, Exception error) {
    }
    //订阅 数据 上传
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel characteristic, Exception error) {
    }
    //订阅 RSSI值
    public void onUploadRSSI(Integer RSSI, Exception error) {
    }
    //更新用户/用户组信息
    public void onUpdateUserInfo(ICUserInfo userInfoNew, ICUserInfo userInfoOld) {
    }
    public void onUpdateUserInfoList(List<ICUserInfo> userInfoList) {
    }
    //事件消息
    public void onSettingCmdEvent(Integer feedbackEventId, ICSettingPublishEvent.ICSettingPublishCode code, Object model) {
        // Default reply for workers that do not override it: every setting command is answered as
        // not supported.
        self.postFeedBackSettingEvent(feedbackEventId, ICSettingCallBackCode.ICSettingCallBackCodeFunctionIsNotSupport);
    }

    private void onHandleGlobalEvent(ICGPublishEvent e) {
        if (e.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeMemoryWaring) {
            self.onReceiveMemoryWarning();
        } else if (e.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo) {
            // With push_type 1, single user-info updates are dropped, while list updates further
            // down still apply.
            if (self.push_type == 1) {
                return;
            }
            ICUserInfo newInfo = (ICUserInfo)e.model;
            // Clones of both the old and the new values go to the hook, so the subclass can
            // compare them without sharing the event's object.
            ICUserInfo oldInfo = self.userInfo.clone();
            self.userInfo = newInfo.clone();
            ICLoggerHandler.logInfo(device.getMacAddr(), "update user info:%s", newInfo);
            self.onUpdateUserInfo(self.userInfo, oldInfo);
        } else if (e.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfoList) {
            // The cast is unchecked. A model that is not a list of ICUserInfo fails only when an
            // element is used later.
            List<ICUserInfo> newInfoList = (List<ICUserInfo>)e.model;
            self.userInfoList = newInfoList;
            self.onUpdateUserInfoList(self.userInfoList);
        }
    }

    private void onHandleSettingEvent(ICSettingPublishEvent e) {
        // Setting events are broadcast to all workers. Only the worker whose MAC matches the
        // event's device handles the command.
        if (ICCommon.isEqualMac(device.getMacAddr(), e.device.getMacAddr())) {
            self.onSettingCmdEvent(e.eventId, e.type, e.model);
        }
    }

    private  void onHandleBleUploadEvent(ICBleUploadEvent event) {
        String identifier = event.identifier;

        // A null identifier, or one belonging to another worker, drops to the else branch. There
        // only adapter state changes are handled, and every other event type is ignored.
        if ((identifier != null) && (identifier.equalsIgnoreCase(this.identifier))) {
            switch (event.type) {
                case ICBleUploadEventTypeScanDevice: {
                    ICBleUScanDeviceModel model = (ICBleUScanDeviceModel)event.model;
                    if (_bScanSelf) {
                        // With _bScanSelf on, a result for device "AA:BB" reaches onScanDevice
                        // only if its macAddr matches "AA:BB" under isEqualMac.
                        if (ICCommon.isEqualMac(device.getMacAddr(), model.macAddr)) {
                            onScanDevice(model);
                        }
                    } else {
                        onScanDevice(model);
                    }
                }
                break;
                case ICBleUploadEventTypeConnectChanged: {
                    Exception error = event.error;
                    ICBleUConnectModel model = (ICBleUConnectModel)event.model;

                    // Any error forces Disconnected, whatever state the model reports, so state
                    // never keeps a stale Connected after a failure.
                    if (error != null) {
                        state = ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                    } else {
                        state = model.state;
                    }
                    onConnectState(state, error);
                }
                break;
                case ICBleUploadEventTypeDiscoverService: {
                    List<String> defServices = null;
                    Exception error = event.error;

                    ICBleUScanServiceModel model = (ICBleUScanServiceModel)event.model;
                    // A missing model gives a null service list, with the error passed on
                    // unchanged.
                    List<String> services = model != null ? model.services:defServices;
                    onDiscoverServices(services, error);
                }

                break;
                case ICBleUploadEventTypeDiscoverCharacteristic: {
                    String defService = "";
                    List<ICBleCharacteristicModel> defCharacteristics = null;
                    Exception error = event.error;
                    ICBleUScanCharacteristicModel model = (ICBleUScanCharacteristicModel)event.model;

                    // When the model is missing, the service becomes an empty string and the
                    // characteristic list becomes null.
                    String service = model != null ? model.service:defService;
                    List<ICBleCharacteristicModel> characteristics = model != null ? model.characteristics:defCharacteristics;
                    onDiscoverCharacteristics(service, characteristics, error);
                }
                break;

                case ICBleUploadEventTypeSetNotify: {
                    String defService = "";
                    ICBleCharacteristicModel defCharacteristic = null;

                    Exception error = event.error;
                    ICBleUSetNotifyModel model = (ICBleUSetNotifyModel) event.model;

                    // Same fallback as characteristic discovery: an empty service name and a null
                    // characteristic.
                    String service = model != null ? model.service : defService;
                    ICBleCharacteristicModel characteristic = model != null ? model.characteristic : defCharacteristic;

                    onUpdateNotificationState(service, characteristic, error);
                }
                break;
                case ICBleUploadEventTypeWriteData: {
                    String defService = null;
                    ICBleCharacteristicModel defCharacteristic = null;
                    Exception error = event.error;

                    ICBleUWriteDataResultModel model = (ICBleUWriteDataResultModel) event.model;

                    // Unlike the discovery cases, a missing model gives a null service here, not
                    // an empty string.
                    String service = model != null ? model.service : defService;
                    ICBleCharacteristicModel characteristic = model != null ? model.characteristic : defCharacteristic;
                    onWriteResult(service, characteristic, error);
                }
                break;
                case ICBleUploadEventTypeReadData: {
                    String defService = null;
                    ICBleCharacteristicModel defCharacteristic = null;
                    byte[] defData = null;
                    Exception error = event.error;

                    ICBleUReadDataModel model = (ICBleUReadDataModel) event.model;

                    // Each field falls back to null on its own when the model is missing, so
                    // onUploadData may get null data together with an error.
                    byte[] data = model != null ? model.data : defData;
                    String service = model != null ? model.service : defService;
                    ICBleCharacteristicModel characteristic = model != null ? model.characteristic : defCharacteristic;
                    onUploadData(data, service, characteristic, error);
                }
                break;
                case ICBleUploadEventTypeReadRSSI: {
                    ICBleUReadRSSIModel model = (ICBleUReadRSSIModel)event.model;
                    // With no model, the hook receives 255 as the RSSI. With a model, rssi must be
                    // non-null, or intValue throws.
                    onUploadRSSI(model != null ? model.rssi.intValue() : 255, event.error);
                }
                break;
                default:
                    break;
            }
        } else {
            switch (event.type) {
                case ICBleUploadEventTypeStateChanged:
                    // The adapter state is shared by all workers. The cast assumes every
                    // state-changed event carries an ICBleUStateModel.
                    bleState = ((ICBleUStateModel)event.model).state;
                    onBleStateChange(bleState);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing worker. It holds a list of
     * byte arrays and an event id.
     */
    public class ICBleWriteDataObject  {
        public List<byte[]> datas;
        public Integer eventId;

    }
}
