/*
 * Runs one Bluetooth scale session through the shared ICDeviceManager and reports to a
 * ScaleCallback. connect checks BLE permission and the adapter, then initSDK installs the delegate
 * and pushes userInfo, addPreScannedDevice registers the device at the given address, and a
 * 15-second timeout is armed. The delegate reports unstable readings as fetch state and turns a
 * stabilized reading into a ScaleResult, after removeConnection has cancelled the timeout and
 * detached the session. If no stable reading arrives in time, the handler tears down instead and
 * reports onScaleFailed. The setters only fill userInfo, so they must run before connect or be
 * followed by updateUserInfo.
 */
package com.galvilio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSexType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;

import com.evvolor.iscale.ConnectionState;
import com.evvolor.iscale.IScaleController;
import com.evvolor.iscale.ScaleCallback;
import com.evvolor.iscale.ScaleResult;
import com.evvolor.logger.Logger;

public class ICScaleController implements ICScanDeviceDelegate, IScaleController {
    private final String name;
    private final String address;
    private final String TAG = "ICScaleController";
    private Activity activity;
    private final ScaleCallback scaleControllerCallback;
    /**
     * Filled by the setters and sent to the manager only in updateUserInfo, which initSDK calls.
     */
    private final ICUserInfo userInfo = new ICUserInfo();
    /**
     * Starts at 3 and is replaced by getGen whenever a device is registered; it is passed as the
     * second ScaleResult argument.
     */
    private int gen = 3;
    /**
     * Built once in the constructor and installed on the shared manager by initSDK;
     * removeConnection sets the manager's delegate back to null.
     */
    private ICDeviceManagerDelegate delegate;
    /**
     * The currently registered device, replaced on each registration and cleared asynchronously by
     * the removal callback.
     */
    private ICDevice device;

    /**
     * Message 0 is the only timeout; Handler() binds it to the looper of the thread that
     * constructs the controller.
     */
    private final Handler timeOutHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            Logger.d(TAG, "time out");
            // Tears down before notifying, so no scan or device stays active once the caller
            // learns of the failure.
            removeConnection();
            scaleControllerCallback.onScaleFailed();
        }
    };

    public ICScaleController(Activity activity, ScaleCallback scaleControllerCallback, String name, String address) {
        this.name = name;
        this.address = address;
        this.activity = activity;
        this.scaleControllerCallback = scaleControllerCallback;

        delegate = new ICDeviceManagerDelegateAdapter() {

            @Override
            public void onReceiveWeightData(ICDevice device, ICWeightData data) {
                Logger.d(TAG,"onReceiveWeightData, isStable: " + data.isStabilized);

                if(data.isStabilized) {
                    // Ending the session here also removes the pending timeout, so onScaleFailed
                    // cannot follow a delivered result.
                    removeConnection();
                    // Arguments are weight in kg, gen, BMR, body fat percent, a fixed 0.0, muscle
                    // percent, bone mass and visceral fat.
                    ScaleResult scaleResult = new ScaleResult(data.weight_kg, gen, data.getBmr(), data.getBodyFatPercent(), 0.0, data.getMusclePercent(), data.getBoneMass(), data.getVisceralFat());
                    Logger.d(TAG,"onReceiveWeightData, gen: " + gen);
                    scaleControllerCallback.onResult(scaleResult);
                } else {
                    // The timeout stays armed here, so readings that never stabilize within 15000
                    // ms end in onScaleFailed.
                    scaleControllerCallback.onConnectionStateChange(ConnectionState.fetch);
                }
            }
        };
    }

    @Override
    public void connect() {
        Logger.d(TAG, "connect");
        boolean permission = ICDeviceManager.checkBlePermission(activity.getBaseContext());
        // Missing permission returns without initializing or arming the timeout.
        if (!permission) {
            this.scaleControllerCallback.onLocationPermissionMissing();
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter also lands in the else branch, where an unsupported device gets only
            // a toast and no callback.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // initSDK must precede addPreScannedDevice so the manager is initialized and has
                // the delegate before the device is added.
                initSDK();
                addPreScannedDevice();
                // Clearing first means a repeated connect restarts the 15-second window instead of
                // leaving an earlier, sooner timeout.
                timeOutHandler.removeMessages(0);
                timeOutHandler.sendEmptyMessageDelayed(0, 15000);
            } else {
                boolean support = ICDeviceManager.shared().isSupportBLE(activity);
                if (support) {
                    this.scaleControllerCallback.onBluetoothTurnOnRequire();
                } else {
                    Toast.makeText(this.activity, "This device does not support BLE", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Registers the device named and addressed in the constructor, without scanning.
     */
    public void addPreScannedDevice() {
        Logger.d("addPreScannedDevice", "name: " + name + " address: " + address);
        // Removal completes asynchronously; its callback only clears the field if it still holds
        // the old device, so the new one assigned next survives.
        this.removeDevice();
        device = new ICDevice();
        gen = getGen(name);
        device.setMacAddr(address);
        addDevice();
    }

    @Override
    public void onDestroy() {
        // Tears the session down, including a pending timeout, so nothing fires after destroy.
        removeConnection();
        // After this, connect would dereference a null activity, so the controller cannot be
        // reused.
        activity = null;
        delegate = null;
    }

    @Override
    public void setUnit(int unit) {
        // 1 selects cm and kg; any other value, such as 0 or 2, selects inch and lb.
        this.userInfo.rulerUnit = unit == 1 ? ICRulerUnit.ICRulerUnitCM : ICRulerUnit.ICRulerUnitInch;
        this.userInfo.weightUnit = unit == 1 ? ICWeightUnit.ICWeightUnitKg : ICWeightUnit.ICWeightUnitLb;
    }
    @Override
    public void setHeight(int height) {
        this.userInfo.height = height;
    }
    @Override
    public void setAge(int age) {
        this.userInfo.age = age;
    }
    @Override
    public void setGender(int gender) {
        // 1 maps to male; every other value maps to female.
        this.userInfo.sex = gender == 1 ? ICSexType.ICSexTypeMale : ICSexType.ICSexTypeFemal;
    }

    /**
     * Needed when the setters run after initSDK, since they never reach the manager on their own.
     */
    public void updateUserInfo() {
        ICDeviceManager.shared().updateUserInfo(this.userInfo);
    }

    private void initSDK() {
        Logger.d(TAG,"initSDK");
        ICDeviceManagerConfig config = new ICDeviceManagerConfig();
        config.context = this.activity.getApplicationContext();
        // The delegate is installed before initialization so it is in place for any events the
        // manager raises.
        ICDeviceManager.shared().setDelegate(delegate);
        ICDeviceManager.shared().initMgrWithConfig(config);
        updateUserInfo();
    }

    @Override
    public void onScanResult(ICScanDeviceInfo scanDeviceInfo) {
        Logger.d(TAG, "onScanResult");
        ICDeviceManager.shared().stopScan();
        removeDevice();
        device = new ICDevice();
        gen = getGen(scanDeviceInfo.getName());
        device.setMacAddr(scanDeviceInfo.getMacAddr());
        addDevice();
    }

    /**
     * HC059 is tested first, so "HC059-AAA002" gives 3; "AAA002X" gives 5; any other name gives 4;
     * a null name throws NullPointerException.
     */
    private int getGen(String name) {
        if (name.contains("HC059")) {
            return 3;
        } else if (name.contains("AAA002")) {
            return 5;
        } else {
            return 4;
        }
    }

    private void addDevice() {
        Logger.d(TAG,"addDevice: " + device);
        // The result code is only logged; a failed add surfaces to the caller only through the
        // timeout.
        ICDeviceManager.shared().addDevice(device, new ICAddDeviceCallBack() {
            @Override
            public void onCallBack(ICDevice device, ICAddDeviceCallBackCode code) {
                Logger.d(TAG,"add device state : " + code);
            }
        });

    }

    private void removeDevice() {
        if(this.device!=null) {
            Logger.d(TAG,"removeDevice: " + device);
            final ICDevice removed = this.device;
            ICDeviceManager.shared().removeDevice(this.device, new ICRemoveDeviceCallBack() {
                @Override
                public void onCallBack(ICDevice device, ICRemoveDeviceCallBackCode code) {
                    Logger.d(TAG,"remove device state : " + code);
                    // The field is cleared only on successful removal and only while it still
                    // holds the removed device, as this callback may run after a new device has
                    // been assigned.
                    if(code == ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess
                            && ICScaleController.this.device == removed) {
                        ICScaleController.this.device = null;
                    }
                }
            });
        }
    }

    /**
     * Called on a stable result, on timeout and on destroy; the timeout is cancelled first so it
     * cannot fire during teardown.
     */
    public void removeConnection() {
        Logger.d(TAG,"removeConnection");
        timeOutHandler.removeMessages(0);
        this.removeDevice();
        ICDeviceManager.shared().stopScan();
        // Detaching means later weight data has no delegate until connect runs initSDK again.
        ICDeviceManager.shared().setDelegate(null);
    }

}
