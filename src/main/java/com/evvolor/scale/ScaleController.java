/*
 * Drives a Bluetooth LE body scale on behalf of an Activity. The constructor registers a receiver
 * for GATT broadcasts and binds BluetoothLeService. connect() checks location permission and
 * Bluetooth, then starts a scan guarded by a 20 s timeout. A main-looper handler receives found
 * devices (the scanner is given this handler), received payloads and the timeout, and either
 * connects, redirects listed other models to onAnother, or reports a parsed ScaleResult. After
 * service discovery the receiver sends a setup command built from the stored unit, height, gender
 * and age. The dataReceived flag limits delivery to one result per measurement.
 */
package com.evvolor.scale;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dornenex.hetai_bleapi.api.bean.BluetoothLeDevice;
import com.dornenex.hetai_bleapi.api.bean.Records;
import com.dornenex.hetai_bleapi.api.enmu.Units;
import com.dornenex.hetai_bleapi.api.helper.BleHelper;
import com.dornenex.hetai_bleapi.api.service.BluetoothLeScannerInterface;
import com.dornenex.hetai_bleapi.api.service.BluetoothLeService;
import com.dornenex.hetai_bleapi.api.service.BluetoothUtils;
import com.evvolor.iscale.ConnectionState;
import com.evvolor.iscale.IScaleController;
import com.evvolor.iscale.ScaleCallback;
import com.evvolor.iscale.ScaleResult;
import com.evvolor.logger.Logger;

import java.util.Locale;

public class ScaleController implements IScaleController {

    private static final String TAG = "ScaleController";
    /**
     * Used for the receiver, the service binding and preferences, and cleared in onDestroy.
     */
    private Activity mActivity;
    /**
     * Set from the found device in START_SCAN. The name decides which command is sent and which
     * parser reads the reply.
     */
    private String mDeviceAddress;
    private String mDeviceName;
    private BluetoothUtils mBluetoothUtils;
    /**
     * Records a scan that was requested before the service was bound. onServiceConnected consumes
     * it and starts the scan then.
     */
    private boolean shouldScan = false;

    private ScaleCallback mCallback;
    private BluetoothLeScannerInterface mScanner;
    private BluetoothLeService mBluetoothLeService;
    /**
     * True once a valid result has been delivered. It suppresses further setup commands and
     * results until connect() or a disconnect resets it.
     */
    private boolean dataReceived;
    /**
     * Profile values that feed the setup command and the parsers. They should be set before
     * connect().
     */
    private int height;
    private int age;
    private int gender;
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                Logger.i(TAG, "CONNECTED");
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Logger.i(TAG, "DISCONNECTED");
                // Clearing the flag makes a later reconnection send the setup command again, and
                // removing TIME_OUT stops a pending timeout from reporting failure.
                dataReceived = false;
                mNotifyHandler.removeMessages(TIME_OUT);
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Logger.i(TAG, "SERVICES_DISCOVERED");
                if(mBluetoothLeService == null || mDeviceName == null) return;
                if(!dataReceived) {
                    Logger.i(TAG, "send");
                    final String cmd;
                    // Devices whose name starts with "heal" get a listener and an assembled
                    // command carrying the unit code. All other devices get a command built from
                    // gender, height, age and unit.
                    if (mDeviceName.toLowerCase().startsWith("heal")) {
                        BleHelper.getInstance().listenAliScale(mBluetoothLeService);
                        Units units = getUnit() == 1 ? Units.UNIT_KG : Units.UNIT_LB;
                        cmd = BleHelper.getInstance().assemblyAliData(units.getCode(), "01");
                    } else {
                        // For unit 2 the height is multiplied by 2.54 and truncated, e.g. 70
                        // becomes 177.
                        int height = getUnit() == 1 ? getHeight() : (int) (getHeight() * 2.54);
                        cmd = BleHelper.getCommand(1, getGender(), 0, height, getAge(), getUnit());
                    }
                    BleHelper.getInstance().sendDateToScale(mBluetoothLeService, cmd);
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                final String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                Logger.i(TAG, "DATA_AVAILABLE");
                // Payloads of 10 characters or fewer are dropped. Longer ones are posted to the
                // handler, so parsing and callbacks happen on the main looper.
                if (!TextUtils.isEmpty(data) && data.length() > 10) {
                    final Message msg = mNotifyHandler.obtainMessage(RECEIVE_DATA);
                    msg.obj = data;
                    mNotifyHandler.sendMessage(msg);
                }
            }
        }
    };
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // If initialize fails, nothing else happens. Otherwise a known address is reconnected
            // directly, or a scan requested before binding is started now.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize()) {
                Logger.e(TAG, "Unable to initialize Bluetooth");
                return;
            }

            Logger.d(TAG, "Start Bluetooth connection.......");
            if (!TextUtils.isEmpty(mDeviceAddress)) {
                mCallback.onConnectionStateChange(ConnectionState.pair);
                mBluetoothLeService.connect(mDeviceAddress);
            } else if (shouldScan) {
                shouldScan = false;
                startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.d(TAG, "onServiceDisconnected");
            mBluetoothLeService = null;
        }
    };
    /**
     * Handler message codes. STATE_DISCONNECTED is compared with the service's connection state
     * before connecting.
     */
    private final static int RECEIVE_DATA = 102;
    private final static int START_SCAN = 101;
    private final static int TIME_OUT = 133;
    private final static int ANOTHER_SCALE = 134;
    private final static int STATE_DISCONNECTED = 0;
    @SuppressLint("HandlerLeak")
    private final Handler mNotifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_SCAN:
                    Logger.i(TAG,
                            "[Bluetooth connection status]=="
                                    + (mBluetoothLeService == null ? "Uninitialized"
                                    : mBluetoothLeService.getmConnectionState()));
                    BluetoothLeDevice msgObj = (BluetoothLeDevice) msg.obj;
                    // Reports onScaleFailed when there is no device, no bound service, or the
                    // service is not in the disconnected state.
                    if (msgObj == null || mBluetoothLeService == null || mBluetoothLeService
                            .getmConnectionState() != STATE_DISCONNECTED) {
                        Logger.d(TAG, "failed to connect");
                        mCallback.onScaleFailed();
                        break;
                    }

                    mDeviceAddress = msgObj.getAddress();
                    mDeviceName = msgObj.getName();
                    // An empty address or a null name ends the case without any callback, and the
                    // pending TIME_OUT later reports failure.
                    if (TextUtils.isEmpty(mDeviceAddress) || mDeviceName == null) {
                        break;
                    }
                    // Listed model names are not connected here. Their timeout is cancelled and
                    // the name and address are handed to onAnother instead.
                    if (mDeviceName.contains("galvilio") || mDeviceName.contains("HC059") || mDeviceName.contains("AAA002") || mDeviceName.contains("IF_B7")) {
                        mNotifyHandler.removeMessages(TIME_OUT);
                        mNotifyHandler.sendMessage(Message.obtain(null, ANOTHER_SCALE, new Pair<>(mDeviceName, mDeviceAddress)));
                    } else {
                        Logger.d(TAG, "connect to: " + mDeviceAddress);
                        mCallback.onConnectionStateChange(ConnectionState.pair);
                        mBluetoothLeService.connect(mDeviceAddress);
                    }
                    break;

                case RECEIVE_DATA:
                    String scaleData = (String) msg.obj;
                    Records r = null;
                    Logger.d(TAG, "RECEIVE_DATA");
                    // The parser is chosen by payload prefix and, for the "cf" prefix, also by
                    // device name. Any other payload leaves r null, except that payloads naming a
                    // listed model trigger ANOTHER_SCALE.
                    if (scaleData.startsWith("cf")) {
                        if (mDeviceName.toLowerCase().startsWith("heal")) {
                            r = BleHelper.getInstance().parseDLScaleMeaage(scaleData,
                                    getHeight(), getGender(),
                                    getAge(), 0);
                        } else
                            r = BleHelper.getInstance().parseElectronicScale(scaleData);
                    } else if (scaleData.startsWith("0306")) {
                        r = BleHelper.getInstance().parseScaleData(scaleData,
                                getHeight(), getGender(),
                                getAge(), 0);
                    } else if (scaleData.contains("galvilio") || scaleData.contains("HC059") || scaleData.contains("AAA002") || scaleData.contains("IF_B7")) {
                        mNotifyHandler.sendMessage(Message.obtain(null, ANOTHER_SCALE, new Pair<>(mDeviceName, mDeviceAddress)));
                    }

                    // Only the first positive weight after a reset is delivered, and it cancels
                    // the timeout. A zero weight is logged and the timeout keeps running.
                    if (!dataReceived && r != null) {
                        if (r.getRweight() > 0) {
                            removeMessages(TIME_OUT);
                            ScaleResult result = new ScaleResult(r.getRweight(),
                                    r.getScaleGeneration(), (long) r.getRbmr(),
                                    r.getRbodyfat(), r.getRbodywater(),
                                    r.getRmuscle(), r.getRbone(),
                                    r.getRvisceralfat());
                            mCallback.onResult(result);
                            dataReceived = true;
                        } else {
                            Logger.d(TAG, "weight is not valid");
                        }
                    }
                    break;
                case ANOTHER_SCALE:
                    Pair<String, String> data = (Pair<String, String>) msg.obj;
                    Logger.d(TAG, "ANOTHER_SCALE: " + data.first + " " + data.second);
                    mCallback.onAnother(data.first, data.second);
                    break;
                case TIME_OUT:
                    Logger.d(TAG, "TIME_OUT");
                    mCallback.onScaleFailed();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public ScaleController(Activity activity, ScaleCallback callback) {
        mActivity = activity;
        mCallback = callback;
        init();
    }

    private void init() {
        // When BLE is unsupported, only a toast is shown: the scanner, receiver and service
        // binding are never set up.
        mBluetoothUtils = new BluetoothUtils(mActivity);
        if (mBluetoothUtils.isBluetoothLeSupported()) {
            mScanner = mBluetoothUtils.initBleScaner(mNotifyHandler);
            // RECEIVER_NOT_EXPORTED stops other apps' broadcasts from reaching this receiver.
            mActivity.registerReceiver(mGattUpdateReceiver, BluetoothUtils.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            Intent gattServiceIntent = new Intent(mActivity,
                    BluetoothLeService.class);
            mActivity.bindService(gattServiceIntent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            Toast.makeText(mActivity, "This device does not support BLE", Toast.LENGTH_LONG).show();
        }
    }

    private void scan() {
        Logger.d(TAG, "scan()");
        // The checks run in order: location permission, then a Bluetooth enable request. The first
        // one that fails reports to the callback and no scan starts.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.d(TAG, "onLocationPermissionMissing");
            mCallback.onLocationPermissionMissing();
        } else if (mBluetoothUtils.askUserToEnableBluetoothIfNeeded()) {
            Logger.d(TAG, "askUserToEnableBluetooth()");
            mCallback.onBluetoothTurnOnRequire();
        } else {
            startScan();
        }
    }

    private void startScan() {
        Logger.d(TAG, "startScan() mBluetoothLeService is null: " + (mBluetoothLeService == null));
        // The 20 s timeout is re-armed before anything else. If Bluetooth is off or unsupported no
        // scan starts, but the timeout still fires onScaleFailed.
        mNotifyHandler.removeMessages(TIME_OUT);
        mNotifyHandler.sendEmptyMessageDelayed(TIME_OUT, 20000);
        if (mBluetoothLeService == null) {
            // scanning starts once the service is bound
            shouldScan = true;
        } else {
            shouldScan = false;
            boolean is_on = mBluetoothUtils.isBluetoothOn();
            boolean is_supported = mBluetoothUtils.isBluetoothLeSupported();
            if (is_on && is_supported) {
                Logger.d(TAG, "scanLeDevice");
                mCallback.onConnectionStateChange(ConnectionState.scan);
                // Scans for 8000 ms, which is shorter than the 20 s timeout, so a scan that finds
                // nothing ends in TIME_OUT.
                mScanner.scanLeDevice(8000, true);
            }
        }

    }

    private void stopScan() {
        Logger.d(TAG, "scan canceled");
        mNotifyHandler.removeMessages(TIME_OUT);
        if (mScanner != null) {
            // A duration of 0 with false stops an active scan.
            mScanner.scanLeDevice(0, false);
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        // Mirrors the support check in init, so unregistering and unbinding happen only when
        // registering and binding did.
        if (mBluetoothUtils.isBluetoothLeSupported()) {
            mActivity.unregisterReceiver(mGattUpdateReceiver);
            mActivity.unbindService(mServiceConnection);
        }
        stopScan();
        mBluetoothLeService = null;
        mActivity = null;
        shouldScan = false;
        dataReceived = false;
    }

    @Override
    public void connect() {
        Logger.d(TAG, "connect()");
        // After a result, connect does not rescan. It reports fetch, resets the flag and allows 10
        // s for the next reading from the scale that is still connected.
        if (dataReceived) {
            Logger.d(TAG, "fetch");
            mCallback.onConnectionStateChange(ConnectionState.fetch);
            dataReceived = false;
            mNotifyHandler.removeMessages(TIME_OUT);
            mNotifyHandler.sendEmptyMessageDelayed(TIME_OUT, 10000);
        } else {
            scan();
        }
    }

    @Override
    public void setUnit(int unit) {
        SharedPreferences.Editor preferences =
                mActivity.getSharedPreferences("lefu", Context.MODE_PRIVATE).edit();
        preferences.putInt("unit", unit);
        // commit writes synchronously, so the next getUnit sees the new value.
        preferences.commit();
    }

    public int getUnit() {
        // Without a stored unit, the default is 2 when isImperial holds, otherwise 1.
        return mActivity.getSharedPreferences("lefu", Context.MODE_PRIVATE).getInt("unit", isImperial() ? 2 : 1);
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    @Override
    public void setGender(int gender) {
        // Any value other than 1 is stored as 0, e.g. 2 becomes 0.
        this.gender = gender == 1 ? 1 : 0;
    }

    private boolean isImperial() {
        // Uses the network country code and falls back to the locale's country when that code is
        // empty; only GB and US count as imperial.
        String countryIso = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = Locale.getDefault().getCountry();
        }
        return countryIso.equalsIgnoreCase("GB") || countryIso.equalsIgnoreCase("US");
    }
}
