/*
 * Singleton front end for BleConnector that turns its status strings into boolean StateListener
 * calls. It fans each parsed reading out to DataListeners, then re-broadcasts it as an Intent
 * limited to the app's package. The connector is created together with the instance, so the type
 * setters, Connect and openBroadcast only need init to have set up Bluetooth. Disconnect maps to
 * the connector's close.
 */
package com.drarebex.ssble.scale.b;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.drarebex.ssble.model.BleDevice;

import java.util.ArrayList;

public class ScaleManager2 {
    private static ScaleManager2 instance;
    BleConnector connector = new BleConnector();
    public static synchronized ScaleManager2 getInstance() {
        if (instance == null) {
            instance = new ScaleManager2();

        }
        return instance;
    }

    public void setDeviceType(BleDevice.DeviceType deviceType){
        connector.setDeviceType(deviceType);
    }

    public void addDeviceType(BleDevice.DeviceType deviceType){
        connector.addDeviceType(deviceType);
    }

    /**
     * Each call installs new connector listeners, replacing the previous ones, and captures the
     * given Context for later broadcasts.
     */
    public void init(final Context context)
    {
        connector.initialize(context);
        connector.setOnServiceDisplayStatus(new BleConnector.StatusListener() {
            @Override
            public void OnStatus(String status) {
                // Only the connect and disconnect events are handled; any other status text is
                // ignored.
                String[] sl = status.split("-");
                if( sl[1].equals("status"))
                {
                    switch (sl[2])
                    {
                        case "disconnect":
                            if (ScaleManager2.getInstance().stateListeners.size() > 0) {
                                // An exception from one listener stops the remaining ones; it is
                                // printed, not rethrown.
                                try {
                                    for (StateListener li : ScaleManager2.getInstance().stateListeners) {
                                        li.OnState(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case "connect":
                            if (ScaleManager2.getInstance().stateListeners.size() > 0) {
                                try {
                                    for (StateListener li : ScaleManager2.getInstance().stateListeners) {
                                        li.OnState(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                }
            }
        });
        connector.setOnServiceDisplayDATA(new BleConnector.DataListener() {
            @Override
            public void OnDATA(JSONObject data) {
                // A throwing listener skips the rest of the list, but the broadcast below is still
                // sent.
                try {
                    for (DataListener li : dataListeners) {
                        li.OnDATA(data);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                intent.setPackage(context.getPackageName());
                // Unlike ScaleService, the JSONObject itself goes in as the extra rather than its
                // string form.
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", data);
                if (connector != null) {
                    context.sendBroadcast(intent);
                }
            }
        });
    }
    /**
     * The connector is created with this object, so this returns its 0 or 2 state directly.
     */
    public  int isConnect(){
        if(connector ==null) return 0;
        return connector.ismConnect();
    }
    /**
     * True once scanning has started; false for a null address or an uninitialised adapter.
     */
    public  boolean Connect(String address){
        if(connector ==null)return false;
        return connector.connect(address);
    }
    /**
     * Always true; the disconnect itself reaches StateListeners through the connector's status
     * handler.
     */
    public  boolean Disconnect(){
        if(connector ==null)return false;
        connector.close();
        return true;
    }

    /**
     * Scans by device type only, so a type must be set first or nothing starts.
     */
    public void openBroadcast(){
        connector.openBroadcast();
    }

    public interface StateListener {
        void OnState(boolean result);
    }
    ArrayList<StateListener> stateListeners =new ArrayList<StateListener>();
    /**
     * There is no removal method, so listeners stay for the singleton's lifetime.
     */
    public void setOnConnectState(StateListener r) {
        stateListeners.add(r);
    }

    public interface DataListener {
        void OnDATA(JSONObject result);
    }
    ArrayList<DataListener> dataListeners =new ArrayList<DataListener>();
    public void setOnDisplayDATA(DataListener r) {
        dataListeners.add(r);
    }
}
