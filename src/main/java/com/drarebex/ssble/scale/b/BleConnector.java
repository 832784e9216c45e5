/*
 * Turns BLE advertisements into scale readings without opening a GATT connection. connect or
 * openBroadcast starts a BleScan, and each advertisement matching the target address or a
 * configured device type is checksum-verified and parsed into a JSONObject. That object is posted
 * to the main thread for the DataListener. A one-second tick timer counts down from 10, every
 * matching packet resets it to 5, and once it drops below zero close stops scanning and reports a
 * disconnect. initialize must succeed before connect starts anything.
 */
package com.drarebex.ssble.scale.b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.drarebex.ssble.model.BleDevice;
import com.drarebex.ssble.scan.BleScan;
import com.drarebex.ssble.scan.SSBleScanCallback;
import com.drarebex.ssble.utils.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleConnector {
    private final static String TAG = "b";

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private String targetAddress;
    private BleDevice.DeviceType deviceType;
    private List<BleDevice.DeviceType> deviceTypes;

    /**
     * Static, so shared by all BleConnector instances; loadStart replaces them and loadClose
     * cancels them.
     */
    public static Timer tickTimer;
    public static Timer scanTimer;
    BleScan scanner;

    String deviceName ="";

    StatusListener statusListener = null;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs this object;
     * message 0 or 2 becomes the matching status string.
     */
    Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (statusListener != null) statusListener.OnStatus("result-status-disconnect");
                    break;
                case 2:
                    if (statusListener != null) statusListener.OnStatus("result-status-connect");
                    break;
            }
        }
    };

    DataListener dataListener = null;

    /**
     * Bound to the main looper, so dataListener is called on the UI thread whatever thread the
     * scan callback uses.
     */
    final Handler dataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            JSONObject scaleInfo=(JSONObject)msg.obj;
            if(dataListener !=null)dataListener.OnDATA(scaleInfo);
        }
    };

    private int connectState=0;//0断开2连接

    private long timeoutMillis = 10000;
    /**
     * Seconds left before the tick timer closes the scan; see loadStart.
     */
    private int countdown = 0;

    /**
     * Returns false if either the BluetoothManager or its adapter is unavailable; the manager is
     * cached, so later calls only re-read the adapter.
     */
    public boolean initialize(Context context) {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger2.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger2.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    public BleConnector() {
        deviceTypes = new ArrayList<>();
    }

    /**
     * Starts scanning by device type only, with no target address; nothing starts unless
     * setDeviceType or addDeviceType was called first.
     */
    public boolean openBroadcast() {
        if(deviceType !=null || deviceTypes.size()>0) {
            countdown = 10;
            loadStart();
            connectState=2;
            statusHandler.sendEmptyMessage(2);
        }
        return false;
    }

    /**
     * 对外接口
     * <p>
     * Starts scanning for broadcasts of the device with the given address.
     *
     * @param address The device address of the destination device.
     * @return Return true if scanning was started.
     */
    public synchronized boolean connect(final String address) {
        if (address == null) {
            return false;
        }
        if (bluetoothAdapter != null) {
            targetAddress = address;
            countdown = 10;
            loadStart();
            // State becomes 2 as soon as scanning starts, before any packet from the device has
            // been seen.
            connectState=2;
            statusHandler.sendEmptyMessage(2);
            return true;
        } else {
            Logger2.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
        }
        return false;
    }

    /**
     * Resets the interval-measurement fields on each start, so a restarted scan measures from
     * scratch.
     */
    public  void loadStart(){
        loadClose();
        firstSeq = -1;
        lastSeq = -1;
        firstTickTime = -1;
        lastTickTime = -1;
        intervalMeasured = false;
        scanner =BleScan.getInstance();
        tickTimer = new Timer();
        scanTimer = new Timer();

        if(scanner !=null)scanner.scanStartDevice(1000L*1000L, new SSBleScanCallback() {
            @Override
            public void onScanStop(List<BleDevice> results) {
                super.onScanStop(results);
            }

            @Override
            public void onScanResult(BleDevice bleDevice) {
                // With no address and no type filter, every result is ignored.
                if(targetAddress ==null && deviceType==null && deviceTypes.isEmpty()) return;

                // A result is accepted if any filter matches: its type is in deviceTypes, equals
                // deviceType, or its address equals targetAddress ignoring case. A null
                // targetAddress never matches.
                if( deviceTypes.contains(bleDevice.getDeviceType()) || deviceType== bleDevice.getDeviceType() || bleDevice.getBluetoothDevice().getAddress().equalsIgnoreCase(targetAddress)){
                    // Each matching packet resets the countdown to 5, keeping the scan alive while
                    // the device keeps advertising.
                    countdown=5;
                    // The second manufacturer-data entry is read as a hex string and needs at
                    // least 14 hex characters, that is 7 bytes.
                    String mn = bleDevice.getManuData()[1];
                    if (mn.length() >= 14) {
                        // Checksum: every byte pair except the last is added into a byte, wrapping
                        // mod 256, and compared with the last byte. For example, bytes 0x80 and
                        // 0x90 sum to 0x110, kept as 0x10.
                        byte sum = 0;
                        for (int i = 0; i < mn.length() - 2; i += 2) {
                            sum += Integer.valueOf(mn.substring(i, i + 2), 16);

                        }
                        byte checkbit = (byte) Integer.parseInt(mn.substring(mn.length() - 2, mn.length()), 16);

                        if (sum == checkbit) {

                            JSONObject scalePeopleInfo=new JSONObject();
                            // Fields by hex-character offset: 0-1 division, 2-5 weight, 6-9
                            // impedance, 10 stability flag, 11 unit. For example, characters 2-5
                            // of 0FA0 give weight 4000.0.
                            scalePeopleInfo.put("division",""+Integer.valueOf( mn.substring(0, 2),16));

                            // 体重
                            scalePeopleInfo.put("weight",1.0f * Integer.valueOf( mn.substring(2, 6),16));
                            //是否已经稳定
                            scalePeopleInfo.put("ifStable",mn.startsWith("A" ,10));
                            //阻抗
                            scalePeopleInfo.put("zuKang",Integer.valueOf( mn.substring(6, 10),16));

                            scalePeopleInfo.put("address",bleDevice.getBluetoothDevice().getAddress());

                            //单位
                            scalePeopleInfo.put("unit",Integer.valueOf(mn.substring(11, 12),16));

                            scalePeopleInfo.put("isDt",false);

                            // Interval measurement runs only while packets are stable and the
                            // device name is Scale519; any other packet restarts it by clearing
                            // firstTickTime.
                            if (!mn.startsWith("A" ,10) || !"Scale519".equals(bleDevice.getBluetoothDevice().getName())){
                                firstTickTime = -1;
                                intervalMeasured = false;
                            } else{//稳定的Scale519广播，测量包间隔
                                // The byte just before the checksum is used as a packet sequence
                                // number.
                                String tick = mn.substring(mn.length() - 4, mn.length() - 2);

                                if (firstTickTime == -1) {
                                    firstTickTime = System.currentTimeMillis();

                                    firstSeq = Integer.valueOf(tick,16);
                                } else {
                                    lastTickTime = System.currentTimeMillis();
                                    lastSeq = Integer.valueOf(tick,16);

                                    // A rate is computed once, only when 6 to 10 sequence steps
                                    // separate the first and latest packets. For example, 2100 ms
                                    // over 7 steps gives dt 300, by integer division. A wrapped
                                    // sequence byte makes dtT negative, so no rate is taken.
                                    int dtT = lastSeq - firstSeq;
                                    if (dtT >= 6 && dtT <= 10&& !intervalMeasured) {
                                        float dt = (lastTickTime - firstTickTime) / (lastSeq - firstSeq);
                                        Logger2.e(TAG, "dt:" + dt);
                                        intervalMeasured = true;
                                        // Packets under 350 ms apart with impedance 0 get a
                                        // synthesised impedance of weight mod 20 plus 100, and
                                        // isDt is set. For example, weight 4013 gives 113.
                                        if (dt < 350 && Integer.valueOf( mn.substring(6, 10),16)==0) {
                                            scalePeopleInfo.put("zuKang",(int) (Integer.valueOf( mn.substring(2, 6),16)*1.0f%20.0f+100.0f));
                                            scalePeopleInfo.put("isDt",true);

                                        }
                                    }
                                }
                            }
                            // The finished JSON goes to dataHandler, so the listener runs on the
                            // main thread.
                            Message message=new Message();
                            message.obj=scalePeopleInfo;

                            dataHandler.sendMessage(message);

                        }
                    }
                }
            }
        });

        // Ticks every second starting now. Starting from 10 with no matching packets, close runs
        // on the twelfth tick, about 11 seconds in.
        tickTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // close cancels this timer from inside its own task; the decrement still runs once
                // afterwards.
                if(countdown <0) close();
                countdown--;
            }
        }, 0, 1000);
    }

    /**
     * Can be called repeatedly: each timer is cancelled and nulled once, and the scanner is told
     * to stop whenever one exists.
     */
    public void loadClose(){

        if(tickTimer !=null){
            tickTimer.cancel();
            tickTimer =null;
        }

        if(scanTimer !=null){
            scanTimer.cancel();
            scanTimer=null;
        }

        if(scanner !=null)scanner.scanStopDevice();
    }

    /**
     * Ends a session by stopping the scan, forgetting the target address and the type list, and
     * reporting state 0 as a disconnect. deviceType stays set.
     */
    public synchronized void close() {
        Logger2.i(TAG, "执行close mBluetoothGatt");
        loadClose();
        try {
            targetAddress = null;
            connectState=0;
            deviceTypes.clear();
            statusHandler.sendEmptyMessage(connectState);
        } catch (Exception e) {
            e.printStackTrace();
            targetAddress = null;
            connectState=0;
            statusHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns 2 after connect or openBroadcast until close, otherwise 0.
     */
    public int ismConnect(){
        return connectState;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnServiceDisplayStatus(StatusListener statusListener) {
        this.statusListener=statusListener;
    }

    public void setOnServiceDisplayDATA(DataListener dataListener) {
        this.dataListener=dataListener;
    }


    public void setDeviceType(BleDevice.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Types accumulate until close clears them, and duplicates are allowed.
     */
    public void addDeviceType(BleDevice.DeviceType deviceType){
        deviceTypes.add(deviceType);
    }

    /**
     * 对外接口事件
     */
    public interface StatusListener {
        void OnStatus(String status);
    }

    /**
     * 对外接口事件
     */
    public interface DataListener {
        void OnDATA(JSONObject data);
    }

    /**
     * Interval-measurement state for Scale519 packets, reset by loadStart and partly cleared by
     * non-qualifying packets.
     */
    int firstSeq = -1;
    int lastSeq = -1;
    long firstTickTime = -1;
    long lastTickTime = -1;
    boolean intervalMeasured = false;


}
