/*
 * Process-wide facade over ScaleConnector: init registers three connector callbacks that fan each
 * event out to the listener lists kept here. For readings and user lists it also sends a broadcast
 * Intent restricted to the app's own package. Status strings from the connector are split on '-'
 * and dispatched by their third field. Connection changes reach ConnectStateListeners, and
 * user-record events reach StatusListeners with a numeric code. Command methods only delegate to
 * the connector and log instead of throwing. init must run before any command, because connector
 * stays null until then.
 */
package com.drarebex.ssble.scale.a;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.drarebex.ssble.model.UserInfo;
import com.drarebex.ssble.utils.Logger2;

import java.util.ArrayList;

public class ScaleService {
    public  String name="";
    private static ScaleService instance;
    ScaleConnector connector;
    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized ScaleService getInstance() {
        if (instance == null) {
            instance = new ScaleService();

        }
        return instance;
    }
    /**
     * The Context passed here is captured by the callbacks and used for every later broadcast, so
     * it must stay valid as long as they can fire.
     */
    public ScaleService init(final Context context)
    {
        connector =ScaleConnector.getInstance(this);
        connector.initialize(context);
        connector.setOnServiceDisplayStatus(new ScaleConnector.StatusListener() {
            @Override
            public void OnStatus(String status) {
                // A status such as result-status-UserInfoNew-x splits into four fields: sl[1] must
                // be "status" and sl[2] selects the event. A string with fewer than three fields
                // throws ArrayIndexOutOfBoundsException here.
                String[] sl = status.split("-");
               if( sl[1].equals("status"))
               {
                    switch (sl[2])
                    {
                        case "disconnect":
                            if (connectStateListeners.size() > 0) {
                                    for (ConnectStateListener li : connectStateListeners) {
                                        li.OnState(false);
                                    }
                            }
                            break;
                        case "connect":
                            if (connectStateListeners.size() > 0) {
                                    for (ConnectStateListener li : connectStateListeners) {
                                        li.OnState(true);
                                    }
                            }
                            break;
                        // The user-record events map to codes 0 (new), 1 (edit), 2 (delete) and 3
                        // (full), each passed along with sl[3], so these statuses need a fourth
                        // field.
                        case "UserInfoNew":
                            if (statusListeners.size() > 0) {
                                    for (StatusListener li : statusListeners) {
                                        li.OnListener(0,sl[3]);
                                    }
                            }
                            break;
                        case "UserInfoEdit":
                            if (statusListeners.size() > 0) {
                                for (StatusListener li : statusListeners) {
                                    li.OnListener(1,sl[3]);
                                }
                            }
                            break;
                        case "UserInfoDel":
                            if (statusListeners.size() > 0) {
                                   for (StatusListener li : statusListeners) {
                                        li.OnListener(2,sl[3]);
                                   }

                            }
                            break;
                        case "UserInfoFull":
                            if (statusListeners.size() > 0) {
                                   for (StatusListener li : statusListeners) {
                                        li.OnListener(3,sl[3]);
                                   }

                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        connector.setOnServiceDisplayDATA(new ScaleConnector.DataListener() {
            @Override
            public void OnDATA(JSONObject data) {
                    // Listeners run first, synchronously, on the connector's callback thread; the
                    // broadcast is sent only after all of them return.
                    for (DataListener li : dataListeners) {
                        li.OnDATA(data);
                    }
                // setPackage limits delivery to receivers inside this app, and the payload is the
                // JSON text, so receivers must parse it back.
                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                intent.setPackage(context.getPackageName());
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", data.toString());
                if (connector != null) {
                    context.sendBroadcast(intent);
                }
            }
        });
        connector.setOnAllUserInfoDATA(new ScaleConnector.UserListListener() {
            @Override
            public void OnUsers(ArrayList<UserInfo> users, boolean ifBatch) {
                    for (UserListener li : userListeners) {
                        li.OnShow(users, ifBatch);
                    }
                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_USERS_DATA");
                intent.setPackage(context.getPackageName());
                // The list travels as parcelables under EXTRA_DATA and the batch flag under
                // EXTRA_STATUS; this compiles only because UserInfo is Parcelable.
                intent.putParcelableArrayListExtra("cn.drarebex.ble.sdk.EXTRA_DATA", users);
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_STATUS", ifBatch);
                if (connector != null) {
                    context.sendBroadcast(intent);
                }
            }
        });
        return this;
    }
    /**
     * Returns the connector's raw state value, or 0 before init.
     */
    public  int isConnect(){
        if(connector ==null) return 0;
        return connector.ismConnect();
    }
    public  boolean Connect(String address){
        if(connector ==null)return false;
        return connector.connect(address);
    }
    /**
     * Reports true whenever the connector exists, whatever the disconnect itself did.
     */
    public  boolean Disconnect(){
        if(connector ==null)return false;
        connector.disconnect();
        return true;
    }
    /**
     * Any exception, including the NullPointerException from calling before init, is caught and
     * only logged, so callers get no failure signal. The same holds for every command method
     * below.
     */
    public void AddUserInfo(String name,int sex, int age, int height, int weight, int angle, int style){
        try {
            connector.AddUserInfo(name,sex,age,height,weight,angle,style);
        }
        catch (Exception e)
        {
            Logger2.e("BleSDK","发送脂肪测试命令出错");
        }

    }
    public void DelUserInfo(String name){
        try {
            connector.DelUserInfo(name);
        }
        catch (Exception e)
        {
            Logger2.e("BleSDK","发送删除用户命令出错");
        }

    }
    public void SendDataCommun(String name){
        try {
            connector.DataCommunBuffer(name);
        }
        catch (Exception e)
        {
            Logger2.e("BleSDK","发送同步历史命令出错");
        }
    }
    public void SendDataCommun2(String name){
        try {
            connector.DataCommunBuffer2(name);
        }
        catch (Exception e)
        {
            Logger2.e("BleSDK","发送同步历史命令出错");
        }
    }
    public void SendDataCommunAll(String name){
        try {
            connector.DataCommunAllBuffer(name);
        }
        catch (Exception e)
        {
            Logger2.e("BleSDK","发送同步历史命令出错");
        }
    }
    public void SendDataCommunAll2(String name){
        try {
            connector.DataCommunAllBuffer2(name);
        }
        catch (Exception e)
        {
            Logger2.e("BleSDK","发送同步历史命令出错");
        }
    }
    public void QueryAllUserInfo(){
        try {
            connector.QueryUserInfoBuffer();
        }
        catch (Exception e)
        {
            Logger2.e("BleSDK","发送同步历史命令出错");
        }
    }
    /**
     * Unlike the other commands this returns a result: the connector's value, or false if it threw
     * or init has not run.
     */
    public boolean ResetBuffer(){
        try {
            return   connector.ResetBuffer();

        }
        catch (Exception e)
        {
            Logger2.e("BleSDK","发送重置命令出错");
        }
        return false;
    }

    /**
     * status is the code chosen in init (0 to 3) and result is the fourth field of the status
     * string.
     */
    public interface StatusListener {
        void OnListener(int status,String result);
    }
    /**
     * These lists are plain ArrayLists without synchronization, read from the connector callbacks
     * registered in init.
     */
    ArrayList<StatusListener> statusListeners =new ArrayList<StatusListener>();

    public interface DataListener {
        void OnDATA(JSONObject result);
    }
    ArrayList<DataListener> dataListeners =new ArrayList<DataListener>();
    /**
     * Adds without a duplicate check; removeOnDisplayDATA takes a listener off again. Adding while
     * a callback is iterating the same list throws ConcurrentModificationException.
     */
    public void setOnDisplayDATA(DataListener r) {
        dataListeners.add(r);

    }
    public void removeOnDisplayDATA(DataListener r) {
        dataListeners.remove(r);
    }

    public interface UserListener {
        void OnShow(ArrayList<UserInfo> result,boolean status);
    }
    ArrayList<UserListener> userListeners =new ArrayList<UserListener>();
    /**
     * Like the other add methods except the data one, this has no matching remove, so listeners
     * stay for the life of the singleton.
     */
    public void setOnAllUsers(UserListener r) {
        userListeners.add(r);
    }

    public interface ConnectStateListener {
        void OnState(boolean result);
    }
    ArrayList<ConnectStateListener> connectStateListeners =new ArrayList<ConnectStateListener>();
    public void setOnConnectState(ConnectStateListener r) {
        connectStateListeners.add(r);
    }

    /**
     * Null until init has run.
     */
    public ScaleConnector getRealConnector() {
                return connector;
    }
}
