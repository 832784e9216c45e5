/*
 * Gives the app one shared entry point that moves device and user requests onto the SDK's work
 * thread and hands results back on the main thread. initMgrWithConfig builds the BLE and worker
 * managers once and subscribes to upload events. Until then, addDevice reports the SDK as not
 * initialised and removeDevice reports the device as not existing. Upload events arrive in
 * onNotificationCallBack, which posts them to the main thread. There, dispatch picks the delegate
 * method by event type, measure step and the model's runtime type. The current user info lives in
 * a field that both init and updateUserInfo hand to the worker manager.
 */
package cn.galvilio.icdevicemanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.manager.ble.ICBleManager;
import cn.galvilio.icdevicemanager.manager.worker.ICWorkerManager;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICMeasureStep;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerMeasureMode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICUpgradeStatus;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUUploadDataExModel;

import java.util.Map;

/**
 * Description：设备管理入口. The BLE manager and the worker manager run on the SDK's work thread;
 * the delegate and the add/remove callbacks are called on the main thread.
 * <p>
 * A weight measurement reaches onReceiveWeightData as live readings and, once it is over, as the
 * stable reading with the body figures; every step also reaches onReceiveMeasureStepData.
 */
public class ICDeviceManager implements ICNotificationCenter.ICNotificationCallBack {
    /**
     * Sent as the id in stop-scan events.
     */
    private static final String SCAN_ID = "ICDeviceManager";
    /**
     * Created lazily by shared under the class lock, so concurrent first calls get one instance.
     */
    private static ICDeviceManager instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because setDelegate may run on any thread while posted main-thread tasks read the
     * field; each task reads it once into a local, so a delegate cleared in between is never
     * called through null.
     */
    private volatile ICDeviceManagerDelegate delegate;
    /**
     * Starts as a default user and is replaced on the work thread; init passes whatever is here
     * when it runs to the worker manager.
     */
    private ICUserInfo userInfo = new ICUserInfo();
    private ICBleManager bleManager;
    /**
     * workerManager doubles as the initialised flag: it is null until the first init has run.
     */
    private ICWorkerManager workerManager;

    public static synchronized ICDeviceManager shared() {
        if (instance == null) {
            instance = new ICDeviceManager();
        }
        return instance;
    }

    /**
     * Scanning for BLE devices needs the fine location permission.
     */
    public static boolean checkBlePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isSupportBLE(Context context) {
        // Reports whether the device has Bluetooth Low Energy; unlike the device calls, it needs
        // no init.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void setDelegate(ICDeviceManagerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The first call starts the SDK; later calls only report onInitFinish again.
     */
    public void initMgrWithConfig(ICDeviceManagerConfig config) {
        // The application context is taken on the caller's thread, so the managers built later
        // keep it rather than the caller's context.
        final Context context = config.context.getApplicationContext();
        ICThreadManager.shared().runOnWorkThread(() -> {
            // Setup runs only while no worker manager exists; the BLE and worker managers are
            // built before this object subscribes to upload events.
            if (workerManager == null) {
                ICConfigManager.shared().setContext(context);
                ICLoggerHandler.Init(context);
                ICNotificationCenter.initCenter();
                bleManager = new ICBleManager(context);
                workerManager = new ICWorkerManager(userInfo);
                ICNotificationCenter.subscribe(ICWUploadEvent.class, this);
                ICLoggerHandler.logInfo("", "sdk init");
            }
            // onInitFinish is always reported as true, on repeat calls as well.
            mainHandler.post(() -> {
                ICDeviceManagerDelegate d = delegate;
                if (d != null) d.onInitFinish(true);
            });
        });
    }

    public void updateUserInfo(ICUserInfo info) {
        // clone is called on the caller's thread, and that one object goes to the field, the
        // worker manager and the update event.
        final ICUserInfo copy = info.clone();
        ICThreadManager.shared().runOnWorkThread(() -> {
            userInfo = copy;
            // Before init only the field changes; init later gives it to the worker manager.
            if (workerManager != null) workerManager.setUserInfo(copy);
            ICNotificationCenter.post(ICGPublishEvent.create(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo, copy));
        });
    }

    public void stopScan() {
        // Posts the stop request even before init; no manager check is made.
        ICThreadManager.shared().runOnWorkThread(() -> ICNotificationCenter.post(
                ICBlePublishEvent.create(ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStopScan, SCAN_ID, null)));
    }

    public void addDevice(final ICDevice device, final ICAddDeviceCallBack callBack) {
        ICThreadManager.shared().runOnWorkThread(() -> {
            // No worker manager means not initialised; otherwise a false from addDevice is
            // reported as the device already existing.
            final ICAddDeviceCallBackCode code = workerManager == null ? ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndSDKNotInit
                    : workerManager.addDevice(device) ? ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess
                    : ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndExist;
            // A null callback only skips the report; the add still happens.
            if (callBack != null) mainHandler.post(() -> callBack.onCallBack(device, code));
        });
    }

    public void removeDevice(final ICDevice device, final ICRemoveDeviceCallBack callBack) {
        ICThreadManager.shared().runOnWorkThread(() -> {
            // Before init this also reports the device as not existing, as there is no separate
            // not-initialised code.
            final ICRemoveDeviceCallBackCode code = workerManager != null && workerManager.removeDevice(device)
                    ? ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess
                    : ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndNotExist;
            if (callBack != null) mainHandler.post(() -> callBack.onCallBack(device, code));
        });
    }

    @Override
    public void onNotificationCallBack(ICBaseEvent event) {
        // This object subscribes only to ICWUploadEvent, at init, which the cast relies on.
        final ICWUploadEvent e = (ICWUploadEvent) event;
        mainHandler.post(() -> {
            ICDeviceManagerDelegate d = delegate;
            // A delegate set to null before the task runs drops the event.
            if (d != null) dispatch(d, e.device, e.type, e.model);
        });
    }

    private static void dispatch(ICDeviceManagerDelegate d, ICDevice device, ICWUploadEvent.ICWUploadEventType type, Object model) {
        switch (type) {
            case ICWUploadEventTypeConnected:
                d.onDeviceConnectionChanged(device, ICDeviceConnectState.ICDeviceConnectStateConnected);
                break;
            case ICWUploadEventTypeDisConnected:
                d.onDeviceConnectionChanged(device, ICDeviceConnectState.ICDeviceConnectStateDisconnected);
                break;
            case ICWUploadEventTypeUploadDataEx: {
                ICWUUploadDataExModel ex = (ICWUUploadDataExModel) model;
                // Every step goes to onReceiveMeasureStepData before any more specific callback.
                d.onReceiveMeasureStepData(device, ex.step, ex.model);
                // Weight steps reach onReceiveWeightData only while not stabilized; the stabilized
                // reading comes with the MeasureOver step, whose model is also read as weight
                // data.
                if ((ex.step == ICMeasureStep.ICMeasureStepMeasureWeightData && !((ICWeightData) ex.model).isStabilized)
                        || ex.step == ICMeasureStep.ICMeasureStepMeasureOver) {
                    d.onReceiveWeightData(device, (ICWeightData) ex.model);
                } else if (ex.step == ICMeasureStep.ICMeasureStepMeasureCenterData) {
                    d.onReceiveWeightCenterData(device, (ICWeightCenterData) ex.model);
                }
                break;
            }
            case ICWUploadEventTypeUploadData:
                // UploadData picks the callback by the model's runtime type, tested in this order;
                // a model matching none is dropped.
                if (model instanceof ICWeightHistoryData) {
                    d.onReceiveWeightHistoryData(device, (ICWeightHistoryData) model);
                } else if (model instanceof ICWeightData) {
                    d.onReceiveWeightData(device, (ICWeightData) model);
                } else if (model instanceof ICKitchenScaleData) {
                    d.onReceiveKitchenScaleData(device, (ICKitchenScaleData) model);
                } else if (model instanceof ICRulerData) {
                    d.onReceiveRulerData(device, (ICRulerData) model);
                } else if (model instanceof ICCoordData) {
                    d.onReceiveCoordData(device, (ICCoordData) model);
                } else if (model instanceof Integer) {
                    d.onReceiveKitchenScaleUnitChanged(device, ICKitchenScaleUnit.value((Integer) model));
                } else if (model instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) model;
                    // Map models carry a type number: 1 weight unit, 2 ruler unit, 3 ruler mode, 5
                    // upgrade progress. equals on a boxed Integer copes with a missing type
                    // without throwing, and other numbers are dropped.
                    Object kind = map.get("type");
                    if (Integer.valueOf(1).equals(kind)) {
                        d.onReceiveWeightUnitChanged(device, ICWeightUnit.valueOf((Integer) map.get("unit")));
                    } else if (Integer.valueOf(2).equals(kind)) {
                        d.onReceiveRulerUnitChanged(device, (ICRulerUnit) map.get("unit"));
                    } else if (Integer.valueOf(3).equals(kind)) {
                        d.onReceiveRulerMeasureModeChanged(device, (ICRulerMeasureMode) map.get("mode"));
                    } else if (Integer.valueOf(5).equals(kind)) {
                        d.onReceiveUpgradePercent(device, (ICUpgradeStatus) map.get("status"), (Integer) map.get("percent"));
                    }
                }
                break;
            case ICWUploadEventTypeUploadHistoryData:
                // Only ruler history is passed on here; other models under this event type are
                // dropped.
                if (model instanceof ICRulerData) d.onReceiveRulerHistoryData(device, (ICRulerData) model);
                break;
            // Any other event type is ignored.
            default:
                break;
        }
    }
}
