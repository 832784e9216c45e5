/*
 * Combines two scale back-ends, ScaleService and ScaleManager2, plus OldScaleConnector for BLE_OLD
 * devices, behind one singleton created by init. Construction initialises both services and
 * registers callbacks on them. Incoming JSON readings are turned into a WeightBean with an
 * attached SSFatBean, and connection changes become the ints 2 or 0; both go to every
 * OnScaleListener in the shared list. Calls that act on a device pick their back-end from the
 * protocol type of the device last given to connect, so connect must run before addUser,
 * disconnect, sycHistoryData, queryAllUser, deleteUser or resetScale.
 */
package com.drarebex.ssble.scale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.drarebex.ssble.model.BleDevice;
import com.drarebex.ssble.model.SSFatBean;
import com.drarebex.ssble.model.UserInfo;
import com.drarebex.ssble.model.WeightBean;
import com.drarebex.ssble.scale.a.ReceiveCallback;
import com.drarebex.ssble.scale.a.ScaleService;
import com.drarebex.ssble.scale.b.ScaleManager2;
import com.drarebex.ssble.scale.command.OldScaleConnector;
import com.drarebex.ssble.scan.BleScan;
import com.drarebex.ssble.scan.SSBleScanCallback;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ScaleManager {
    /**
     * Listeners are called in the order they were added; the dispatch loops iterate this list
     * directly, so adding or removing a listener from inside a callback throws
     * ConcurrentModificationException.
     */
    private List<OnScaleListener> listeners = new ArrayList<>();
    private BleDevice device;
    /**
     * Bound to the main looper, so the delayed broadcast opening always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable broadcastRunnable = new Runnable() {
        @Override
        public void run() {
            ScaleManager2.getInstance().openBroadcast();
        }
    };

    /**
     * Time in milliseconds of the last fat measurement reported by dispatchWeighing. It starts at
     * 0, so the first qualifying reading always passes the 10 second gate.
     */
    private long lastWeighTime;
    private Context context;

    public long getRecordTime() {
        return lastWeighTime;
    }

    /**
     * Each constant pairs a numeric id with a key string; the command callback compares the
     * reply's Type field against the key.
     */
    @Keep
    public enum CommandType {
        @Keep
        DATA_SYSC(1, "81"), @Keep USER_QUERY_ALL(2, "87"), @Keep WEIGHT_FINISH(3, "82");
        @Keep
        public String key;

        CommandType(int type, String key) {
            this.key = key;
            this.id = type;
        }

        @Keep
        public int id;
    }

    private void registerCommandCallback(Context context) {
        ScaleService.getInstance().setOnDisplayDATA(new ScaleService.DataListener() {
            @Override
            public void OnDATA(JSONObject jsonObject) {
                String strType = jsonObject.getString("Type");
                CommandType commandType = null;
                // The test is key.contains(strType), not equality, and DATA_SYSC is tried first,
                // so a partial type such as "8" matches DATA_SYSC. If nothing matches, commandType
                // stays null and listeners still receive the reply with a null type.
                if (CommandType.DATA_SYSC.key.contains(strType)) {
                    commandType = CommandType.DATA_SYSC;
                } else  if (CommandType.WEIGHT_FINISH.key.contains(strType)) {
                    commandType = CommandType.WEIGHT_FINISH;
                }else  if (CommandType.USER_QUERY_ALL.key.contains(strType)) {
                    commandType = CommandType.USER_QUERY_ALL;
                }

                for (OnScaleListener listener : listeners) {
                    listener.onCommandReply(commandType, jsonObject.toJSONString());
                }
            }
        });
    }

    private void registerWeightCallbacks(Context context) {
        // Replaces the command callback registered before on the same service
        ScaleService.getInstance().setOnDisplayDATA(new ScaleService.DataListener() {
            @Override
            public void OnDATA(JSONObject jsonObject) {
                String strType = jsonObject.getString("Type");
                // Types "89" and "82" are handled as body-fat results (mode 2); every other
                // ScaleService payload is a plain weight reading (mode 0).
                if ("89".equals(strType) || "82".equals(strType)) {
                    dispatchWeighing(jsonObject, 2);
                } else
                    dispatchWeighing(jsonObject, 0);
            }
        });

        ScaleManager2.getInstance().setOnDisplayDATA(new ScaleManager2.DataListener() {
            @Override
            public void OnDATA(JSONObject jsonObject) {
                // Payloads from ScaleManager2 use mode 1, which adjusts division and weight in
                // dispatchWeighing.
                dispatchWeighing(jsonObject, 1);
            }
        });
    }

    /**
     * Builds a WeightBean from the payload, with a missing field defaulting to 0, false or null,
     * and then notifies the listeners. type 0 is a plain ScaleService reading, 1 comes from
     * ScaleManager2, and 2 is a fat result. A non-numeric unit, division, zuKang or result string
     * makes Integer.valueOf throw NumberFormatException before the try block, so that error
     * reaches the calling service.
     */
    private void dispatchWeighing(JSONObject jsonObject, int type) {
        SSFatBean ssFatBean = new SSFatBean();
        boolean ifStable = jsonObject.getBoolean("ifStable") == null ? false : jsonObject.getBoolean("ifStable");
        boolean isDt = jsonObject.getBoolean("isDt") == null ? false : jsonObject.getBoolean("isDt");
        Integer intWeight = jsonObject.getInteger("weight") == null ? 0 : jsonObject.getInteger("weight");
        Integer intWeightLB = jsonObject.getInteger("lbWeight") == null ? 0 : jsonObject.getInteger("lbWeight");
        Integer unit = TextUtils.isEmpty(jsonObject.getString("unit")) ? 0 : Integer.valueOf(jsonObject.getString("unit"));
        Integer division = TextUtils.isEmpty(jsonObject.getString("division")) ? 0 : Integer.valueOf(jsonObject.getString("division"));
        Integer zuKang = TextUtils.isEmpty(jsonObject.getString("zuKang")) ? 0 : Integer.valueOf(jsonObject.getString("zuKang"));
        String strAddress = TextUtils.isEmpty(jsonObject.getString("address")) ? null : jsonObject.getString("address");
        Integer scaleType = jsonObject.getInteger("type") == null ? 0 : jsonObject.getInteger("type");
        WeightBean weightBean = new WeightBean(intWeight, unit, division, intWeightLB, zuKang, ifStable);
        weightBean.setDt(isDt);
        // Once connect has stored a device, its Bluetooth address is used instead of the payload's
        // address.
        if (device != null) {
            weightBean.setAddress(device.getBluetoothDevice().getAddress());
        } else {
            weightBean.setAddress(strAddress);
        }
        if (ifStable) {
            weightBean.setDataType(WeightBean.WeightDataType.SSDataTypeWeigh);
        }
        // Fat results override the Weigh data type set just above and are forced stable whatever
        // ifStable said, so mode 2 always enters the throttled branch below.
        if (type == 2) {
            weightBean.setDataType(WeightBean.WeightDataType.SSDataTypeTestFat);
            weightBean.setStable(true);
            int leftHandImpedance = jsonObject.getInteger("leftHandImpedance") == null ? 0 : jsonObject.getInteger("leftHandImpedance");
            int rightHandImpedance = jsonObject.getInteger("rightHandImpedance") == null ? 0 : jsonObject.getInteger("rightHandImpedance");
            int leftFootImpedance = jsonObject.getInteger("leftFootImpedance") == null ? 0 : jsonObject.getInteger("leftFootImpedance");
            int rightFootImpedance = jsonObject.getInteger("rightFootImpedance") == null ? 0 : jsonObject.getInteger("rightFootImpedance");
            int trunkImpedance = jsonObject.getInteger("trunkImpedance") == null ? 0 : jsonObject.getInteger("trunkImpedance");
            int fourImpedance = jsonObject.getInteger("fourImpedance") == null ? 0 : jsonObject.getInteger("fourImpedance");
            long dateTime = jsonObject.getLong("dateTime") == null ? 0 : jsonObject.getLong("dateTime");
            int result = TextUtils.isEmpty(jsonObject.getString("result")) ? 0 : Integer.valueOf(jsonObject.getString("result"));
            String pin = TextUtils.isEmpty(jsonObject.getString("pin")) ? null : jsonObject.getString("pin");
            String sys = TextUtils.isEmpty(jsonObject.getString("sys")) ? null : jsonObject.getString("sys");
            int fat = jsonObject.getInteger("fat") == null ? 0 : jsonObject.getInteger("fat");
            int moisture = jsonObject.getInteger("moisture") == null ? 0 : jsonObject.getInteger("moisture");
            int muscles = jsonObject.getInteger("muscles") == null ? 0 : jsonObject.getInteger("muscles");
            int bone = jsonObject.getInteger("bone") == null ? 0 : jsonObject.getInteger("bone");
            int BMR = jsonObject.getInteger("BMR") == null ? 0 : jsonObject.getInteger("BMR");
            int heartRate = jsonObject.getInteger("heartRate") == null ? 0 : jsonObject.getInteger("heartRate");

            ssFatBean.setMoisture(moisture);
            ssFatBean.setMuscles(muscles);
            ssFatBean.setBone(bone);
            ssFatBean.setBMR(BMR);
            ssFatBean.setHeartRate(heartRate);
            ssFatBean.setFat(fat);
            ssFatBean.setSys(sys);
            ssFatBean.setPin(pin);
            ssFatBean.setResult(result);
            ssFatBean.setDateTime(dateTime);
            ssFatBean.setLeftHandImpedance(leftHandImpedance);
            ssFatBean.setRightHandImpedance(rightHandImpedance);
            ssFatBean.setLeftFootImpedance(leftFootImpedance);
            ssFatBean.setRightFootImpedance(rightFootImpedance);
            ssFatBean.setTrunkImpedance(trunkImpedance);
            ssFatBean.setFourImpedance(fourImpedance);
        }
        weightBean.setSsFatBean(ssFatBean);
        // The division value is lowered by one, and if it ends up at 0 or below the weight is
        // divided by ten. For example, a payload division of 1 becomes 0, so weightKG is scaled
        // down by ten.
        if (type == 1) {
            weightBean.setDivision(weightBean.getDivision() - 1);
            if (weightBean.getDivision() <= 0) {
                weightBean.setWeightKG(weightBean.getWeightKG() / 10F);
            }
        }
        try {
            // The condition reads as (zuKang > 0 and ifStable) or (stable and TestFat). Readings
            // that match it but arrive within 10 seconds of the last report are dropped, not sent
            // through the else branch. For example, reports at 0 s and 11 s go out, while one at 4
            // s is discarded.
            if (zuKang > 0 && ifStable || (weightBean.isStable() && weightBean.getDataType() == WeightBean.WeightDataType.SSDataTypeTestFat)) {
                // Report a fat measurement at most once every 10 seconds
                if (System.currentTimeMillis() - lastWeighTime > 10000) {
                    lastWeighTime = System.currentTimeMillis();
                    // A stable reading that has impedance is relabelled as a fat test even when it
                    // came through mode 0 or 1.
                    weightBean.setDataType(WeightBean.WeightDataType.SSDataTypeTestFat);
                    for (OnScaleListener listener : listeners) {
                        listener.onWeighting(weightBean, jsonObject);
                    }
                }
            } else {
                for (OnScaleListener listener : listeners) {
                    listener.onWeighting(weightBean, jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both back-ends report through the same dispatcher, so listeners cannot tell which service
     * changed state.
     */
    private void registerStateCallbacks(Context context) {
        ScaleService.getInstance().setOnConnectState(new ScaleService.ConnectStateListener() {
            @Override
            public void OnState(boolean state) {
                dispatchScaleState(state);
            }
        });
        ScaleManager2.getInstance().setOnConnectState(new ScaleManager2.StateListener() {
            @Override
            public void OnState(boolean state) {
                dispatchScaleState(state);
            }
        });
    }

    private void dispatchScaleState(boolean state) {
        try {
            // Maps true to 2 and false to 0, which matches the value 2 that isConnect treats as
            // connected.
            int connectState = state ? 2 : 0;
            for (OnScaleListener listener : listeners) {
                listener.onScaleState(connectState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onBroadcastScaleListener {
        @Keep
        void onWeighting(WeightBean weightBean);
    }

    @Keep
    public interface OnScaleListener<T> {
        @Keep
        void onScaleState(int state);

        @Keep
        void onWeighting(WeightBean weightBean, T data);

        @Keep
        void onCommandReply(CommandType commandType, String reply);
    }

    public void onUserCallback(){
        ScaleService.UserListener userListener = new ScaleService.UserListener() {
            @Override
            public void OnShow(ArrayList<UserInfo> arrayList, boolean status) {

            }
        };
        ScaleService.getInstance().setOnAllUsers(userListener);
    }

    /**
     * Stays null until init runs, so getInstance returns null before that call.
     */
    @Keep
    private static ScaleManager instance;

    /**
     * Both services are initialised before the callbacks are registered on them.
     * registerWeightCallbacks runs after registerCommandCallback and sets the same ScaleService
     * data listener.
     */
    private ScaleManager(Context context) {
        this.context = context;
        ScaleService.getInstance().init(context);
        ScaleManager2.getInstance().init(context);
        registerStateCallbacks(context);
        registerCommandCallback(context);
        registerWeightCallbacks(context);
    }

    /**
     * A later call with another Context is ignored; the first Context is kept.
     */
    @Keep
    public static void init(Context context) {
        if (instance == null) {
            instance = new ScaleManager(context);
        }
    }

    @Keep
    public static ScaleManager getInstance() {
        return instance;
    }

    public void scan(long mss, final SSBleScanCallback callback) {
        BleScan.getInstance().scanStartDevice(mss, callback);
    }

    public void stopScan() {
        BleScan.getInstance().scanStopDevice();
    }

    private BleDevice.DeviceType deviceType;

    /**
     * Any pending open is cancelled before a new one is posted, so repeated calls collapse into a
     * single ScaleManager2.openBroadcast two seconds after the last call.
     */
    public void openBroadcast() {
        if (handler != null) {
            handler.removeCallbacks(broadcastRunnable);
            handler.postDelayed(broadcastRunnable, 2000);
        }
    }

    /**
     * Cancels an open that has not yet fired, then disconnects ScaleManager2 even if the open
     * never ran.
     */
    public void closeBroadcast() {

        if (handler != null) {
            handler.removeCallbacks(broadcastRunnable);
        }
        ScaleManager2.getInstance().Disconnect();
    }

    @Keep
    public void addUser(String id, final int age, int sex, final int height, int weight, int crowd, int level) {
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                ScaleService.getInstance().AddUserInfo(id, age, sex, height, weight, crowd, level);
                break;
            case BLE_OLD:
                OldScaleConnector.getInstance().SendTestFatInfo(sex, height, age, Integer.valueOf(id));
                break;
        }
    }


    /**
     * setBroadcast and addDeviceType both record the type locally and return this for chaining;
     * they differ only in calling setDeviceType or addDeviceType on ScaleManager2.
     */
    public ScaleManager setBroadcast(BleDevice.DeviceType deviceType) {
        this.deviceType = deviceType;
        ScaleManager2.getInstance().setDeviceType(this.deviceType);
        return this;
    }

    public ScaleManager addDeviceType(BleDevice.DeviceType deviceType) {
        this.deviceType = deviceType;
        ScaleManager2.getInstance().addDeviceType(this.deviceType);
        return this;
    }

    @Keep
    public void connect(BleDevice device) {
        // The device is stored before the null check, so later calls use it even when no
        // connection is started. Only BLE_DEFAULT and BROAD_DEFAULT start a connection here.
        this.device = device;
        if (device.getProtocolType() == null)
            return;
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                ScaleService.getInstance().Connect(device.getBluetoothDevice().getAddress());
                break;
            case BROAD_DEFAULT:
                ScaleManager2.getInstance().Connect(device.getBluetoothDevice().getAddress());
                break;
        }
    }

    private boolean isModel8001(BleDevice device) {
        return "8001".equals(device.getModelID());
    }

    @Keep
    public void disconnect() {
        // A null protocol type makes this enum switch throw NullPointerException, as does a null
        // device.
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                ScaleService.getInstance().Disconnect();
                break;
            case BROAD_DEFAULT:
                ScaleManager2.getInstance().Disconnect();
                break;
            case BLE_OLD:
                OldScaleConnector.getInstance().Disconnect();
                break;

        }

    }

    public boolean isConnect() {
        // Connected means either back-end reports state 2, whichever device was passed to connect.
        return ScaleService.getInstance().isConnect() == 2 || ScaleManager2.getInstance().isConnect() == 2;
    }

    @Keep
    public void sycHistoryData(String mac, boolean autoDisconnect) {
        // For BLE_DEFAULT, BleFatSuperScale2 uses the "2" command variants, and autoDisconnect
        // selects the "All" variants over the plain ones.
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                if (device.getDeviceType() == BleDevice.DeviceType.BleFatSuperScale2) {
                    if (autoDisconnect)
                        ScaleService.getInstance().SendDataCommunAll2(mac);
                    else
                        ScaleService.getInstance().SendDataCommun2(mac);
                } else {
                    if (autoDisconnect)
                        ScaleService.getInstance().SendDataCommunAll(mac);
                    else
                        ScaleService.getInstance().SendDataCommun(mac);
                }
                break;
            case BLE_OLD: //如果为旧体脂设备采取Integer的处理方式
                // Both branches send the same command, so autoDisconnect has no effect here, and
                // mac must parse as an integer.
                if (autoDisconnect)
                    OldScaleConnector.getInstance().SendDataCommun(Integer.valueOf(mac));
                else
                    OldScaleConnector.getInstance().SendDataCommun(Integer.valueOf(mac));
        }
    }

    @Keep
    public void queryAllUser() {
        // Only BLE_DEFAULT devices support this; other protocols return without doing anything.
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                ScaleService.getInstance().QueryAllUserInfo();
                break;
        }
    }

    @Keep
    public void deleteUser(String userID) {
        // Only BLE_DEFAULT devices are handled; for any other protocol the id is ignored.
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
                ScaleService.getInstance().DelUserInfo(userID);
                break;
        }
    }

    @Keep
    public void resetScale() {
        // BLE_DEFAULT and BLE_QiHoo share the ScaleService reset; other protocols are ignored.
        switch (device.getProtocolType()) {
            case BLE_DEFAULT:
            case BLE_QiHoo:
                ScaleService.getInstance().ResetBuffer();
                break;
        }
    }

    @Keep
    public void addDeviceListener(ReceiveCallback deviceListener) {
        // Registers directly on the ScaleService connector, bypassing the OnScaleListener list and
        // ScaleManager2.
        ScaleService.getInstance().getRealConnector().addDeviceListener(deviceListener);
    }

    @Keep
    public void removeDeviceListener(ReceiveCallback deviceListener) {
        ScaleService.getInstance().getRealConnector().removeDeviceListener(deviceListener);
    }

    @Keep
    public <T extends SSFatBean> void addOnScaleListener(OnScaleListener<T> listener) {
        // No duplicate check is made, so a listener added twice is notified twice per event.
        listeners.add(listener);

    }

    @Keep
    public <T extends SSFatBean> void removeOnScaleListener(OnScaleListener<T> listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice must be
        // removed twice.
        listeners.remove(listener);
    }
}
