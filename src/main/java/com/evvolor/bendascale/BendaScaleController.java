/*
 * Drives one weighing session for a scale reached by MAC address, behind the IScaleController
 * interface. connect() checks the location permission, registers this object as the ScaleManager
 * listener, arms a 15 s timeout and asks ScaleManager2 to connect to the stored address. Readings
 * arrive through onWeighting, which keeps the latest ScaleResult in a field and, on the first
 * reading, swaps the timeout for a 5 s delivery message. Every outcome runs through one
 * main-looper Handler, which ends the session by disconnecting and unregistering before it calls
 * onResult or onScaleFailed. The height, age and gender setters must be called before readings
 * arrive, because onWeighting reads those fields directly.
 */
package com.evvolor.bendascale;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.drarebex.ssble.model.WeightBean;
import com.drarebex.ssble.scale.ScaleManager;
import com.drarebex.ssble.scale.b.ScaleManager2;
import com.evvolor.iscale.ConnectionState;
import com.evvolor.iscale.IScaleController;
import com.evvolor.iscale.ScaleCallback;
import com.evvolor.iscale.ScaleResult;
import com.evvolor.logger.Logger;
import com.xshq.spring.utils.CouStru;

public class BendaScaleController implements IScaleController, ScaleManager.OnScaleListener{

    private final String address;
    private Activity mActivity;
    private final ScaleCallback scaleControllerCallback;
    /**
     * Null means no reading has arrived yet in the current session. onWeighting relies on that to
     * spot the first reading, connect() resets it, and the handler hands it to the callback.
     */
    private ScaleResult scaleResult;
    private int unitsForUser;
    /**
     * Height and age stay 0 until their setters run, and sex holds only 1 or 0 from setGender. All
     * three are passed unchanged into every CouStru calculation in onWeighting.
     */
    private int height, age, sex;
    private final int activity = 2;


    public BendaScaleController(Activity activity, ScaleCallback scaleControllerCallback, String address) {

        ScaleManager.init(activity.getApplicationContext());
        this.address = address;

        this.mActivity = activity;
        this.scaleControllerCallback = scaleControllerCallback;
    }
    @Override public void setUnit(int unitsForUser){
        this.unitsForUser = unitsForUser;
    }
    @Override public void setHeight(int height){
        this.height = height;
    }
    @Override public void setAge(int age){
        this.age = age;
    }
    @Override public void setGender(int gender){
        // Only 1 is kept as 1; any other value, for example 2 or 0, is stored as 0.
        switch (gender){
            case 1: this.sex = 1;
                    break;
            default: this.sex = 0;
        }
    }
    @Override public void onDestroy() {
        // Pending connecting, delivery and timeout messages are dropped first, so no callback
        // reaches the caller after teardown.
        handler.removeCallbacksAndMessages(null);
        ScaleManager2.getInstance().Disconnect();
        ScaleManager.getInstance().removeOnScaleListener(this);
        this.mActivity = null;

        this.scaleResult = null;
    }

    @Override public void connect() {
        Logger.d("BendaScaleController", "connect");
        // Without the permission the caller is told and nothing else happens: no scan state is
        // reported, no listener is added and no timeout is armed.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.scaleControllerCallback.onLocationPermissionMissing();
        }else{
            this.scaleControllerCallback.onConnectionStateChange(ConnectionState.scan);

            // Clearing the result makes the next reading count as the first of this session in
            // onWeighting.
            scaleResult = null;
            ScaleManager.getInstance().addOnScaleListener(this);
            // Removing messages left from an earlier call stops an old timeout or delivery from
            // ending this new session. The fresh 15000 ms timeout then fails the session unless a
            // first reading cancels it.
            handler.removeMessages(MESSAGE_TIME_OUT);
            handler.removeMessages(MESSAGE_DATA_RECEIVED);
            handler.sendEmptyMessageDelayed(MESSAGE_TIME_OUT, 15000);
            connect(this.address);
        }

    }

    public void connect(String macAddress){
        // CONNECTING goes through the handler so onConnectionStateChange(fetch) runs on the main
        // thread. Calling this overload directly skips the listener registration and timeout that
        // connect() sets up.
        handler.sendEmptyMessage(MESSAGE_CONNECTING);
        ScaleManager2.getInstance().Connect(macAddress);
    }

    /**
     * These final fields have constant initializers, so they are compile-time constants and the
     * handler's switch can use them as case labels.
     */
    private final int MESSAGE_CONNECTING = 200;
    private final int MESSAGE_DATA_RECEIVED = 201;
    private final int MESSAGE_TIME_OUT = 400;

    @Override
    public void onScaleState(int state) {
        if (state == 2) {
            print("STATE_CONNECTED");
        }else if (state==0) {
            print("STATE_DISCONNECTED");
        }
    }

    @Override
    public void onWeighting(WeightBean weightBeen, Object data){
    print("onWeighting");
    // scaleResult is still null only for the session's first reading, because it is assigned
    // further down. Example: a reading 3 s after connect cancels the 15 s timeout and schedules
    // delivery for 8 s.
    if (scaleResult == null) {
        handler.removeMessages(MESSAGE_TIME_OUT);
        handler.sendEmptyMessageDelayed(MESSAGE_DATA_RECEIVED, 5000);
        print("DATA_RECEIVED");
    }

    weightBeen.getDivisionWeightKG();
    // When impedance is present, body values are computed from impedance, weight and the stored
    // height, age and sex. Otherwise only the weight is reported.
    if (weightBeen.getZuKang()>0) {
        print("Impedance > 0");
        float zukang = weightBeen.getZuKang();
        // Float.valueOf here and Double.parseDouble below throw NumberFormatException if the
        // weight string is not numeric, and that exception leaves onWeighting.
        float kgweight = Float.valueOf(weightBeen.getDivisionWeightKG());

        // Report lines of all body values; they are built but not shown anywhere
        String zukangText = "zukang:" + weightBeen.getZuKang() + "\n";
        String weightText = "weight:" + weightBeen.getDivisionWeightKG() + "kg\n";
        String bmiText = "Bmi（）:" + CouStru.CountGetbmi(kgweight, height) + "\n";
        String bodyFatText = "Body Fat(%)（脂肪率）:" + CouStru.CountGetFat3(zukang, kgweight, height, age, sex, 1) + "\n";
        String bodyWaterText = "Body Water(%)（水分率）:" + CouStru.CountGetMoisture3(zukang, kgweight, height, age, sex, 1) + "\n";
        String skeletalMuscleText = "Skeletal Muscle(%)（骨骼肌率）:" + CouStru.CountGetSkeletalMuscle3(zukang, kgweight, height, age, sex, 1) + "\n";
        String boneMass3Text = "BoneMass3（骨骼率）:" + CouStru.CountGetBoneMass3(zukang, kgweight, height, age, sex, 1) + "\n";
        String boneText = "Bone(%)（骨骼率）:" + CouStru.CountGetBoneMass3(zukang, kgweight, height, age, sex, 1) + "\n";
        String proteinText = "Protein(%))（蛋白质率）:" + CouStru.CountGetProtein3(zukang, kgweight, height, age, sex, 1) + "\n";
        String muscleText = "Muscle(%)（肌肉率）:" + CouStru.CountGetMuscle3(zukang, kgweight, height, age, sex, 1) + "\n";
        String visceralFatText = "VisceralFat3（内脏脂肪指数）:" + CouStru.CountGetVisceralFat3(zukang, kgweight, height, age, sex, 1) + "\n";
        String subFatText = "Subcutaneous Fat（皮下脂肪率）:" + CouStru.CountGetSubFat3(zukang, kgweight, height, age, sex, 1) + "\n";
        String bodyAgeText = "Body Age（身体年龄）:" + CouStru.CountGetBodyAge3(zukang, kgweight, height, age, sex, 2, 1) + "\n";
        String bmrText = "BMR（基础代谢）:" + CouStru.CountGetBMR3(zukang, kgweight, height, age, sex, 1) + "\n";
        String bodyScoreText = "Body Score（健康评分）:" + CouStru.CountGetBodyScore3(zukang, kgweight, height, age, sex, 1) + "\n";
        String fatWeightText = "Fat Weight（脂肪量kg）:" + CouStru.CountGetFatWeight3(zukang, kgweight, height, age, sex, 1) + "\n";
        String subFatWeightText = "Subcutaneous Fat Weight（皮下脂肪量kg）:" + CouStru.CountGetSubFatWeight3(zukang, kgweight, height, age, sex, 1) + "\n";
        String moistureWeightText = "Moisture Weight（水分量kg）:" + CouStru.CountGetMoistureWeight3(zukang, kgweight, height, age, sex, 1) + "\n";
        String muscleMassText = "Muscle Mass（肌肉量kg）:" + CouStru.CountGetMuscleMass3(zukang, kgweight, height, age, sex, 1) + "\n";
        String boneMassWeightText = "Bone Mass Weight（骨量kg）:" + CouStru.CountGetBoneMassWeight3(zukang, kgweight, height, age, sex, 1) + "\n";
        String proteinWeightText = "Protein Weight（蛋白质量kg）:" + CouStru.CountGetProteinWeight3(zukang, kgweight, height, age, sex, 1) + "\n";
        String skeletalMuscleWeightText = "Skeletal Muscle Weight（骨骼肌量kg）:" + CouStru.CountGetSkeletalMuscleWeight3(zukang, kgweight, height, age, sex, 1) + "\n";

        // The (long) cast on the BMR value drops any fraction; for example, 1523.8 becomes 1523.
        scaleResult = new ScaleResult(Double.parseDouble(weightBeen.getDivisionWeightKG()), 6,
                (long) CouStru.CountGetBMR3(zukang, kgweight, height, age, sex, 1),
                CouStru.CountGetFat3(zukang, kgweight, height, age, sex, 1),
                CouStru.CountGetMoisture3(zukang, kgweight, height, age, sex, 1),
                CouStru.CountGetMuscle3(zukang, kgweight, height, age, sex, 1),
                CouStru.CountGetBoneMassWeight3(zukang, kgweight, height, age, sex, 1),
                CouStru.CountGetVisceralFat3(zukang, kgweight, height, age, sex, 1)
                );

        // Deliver the full result right away instead of waiting for the delay
        if (handler.hasMessages(MESSAGE_DATA_RECEIVED)) {
            // The pending delayed delivery is replaced, not added to, so exactly one delivery
            // stays queued. For example, an impedance reading at 6 s is delivered at once instead
            // of at 8 s. If nothing is pending, the result is only stored.
            handler.removeMessages(MESSAGE_DATA_RECEIVED);
            handler.sendEmptyMessage(MESSAGE_DATA_RECEIVED);
            }
        }
    else {
        // A reading without impedance overwrites the result with the weight and zero body values.
        // If delivery fires before any impedance reading arrives, this is what the caller
        // receives.
        scaleResult = new ScaleResult(Double.parseDouble(weightBeen.getDivisionWeightKG()), 6,
                0,0,0,0,0,0
                );
        }

    }

    private void print(String s){
        Logger.d("BendaScaleController",s);
    }
    /**
     * Bound to the main looper, so every callback runs on the main thread whatever thread calls
     * onWeighting.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MESSAGE_CONNECTING:
                    scaleControllerCallback.onConnectionStateChange(ConnectionState.fetch);
                    break;
                case MESSAGE_DATA_RECEIVED:
                    Logger.d("BendaScaleController","data received");

                    // Disconnecting and unregistering before the callback means no further
                    // readings reach this object once the result is handed over.
                    ScaleManager2.getInstance().Disconnect();
                    ScaleManager.getInstance().removeOnScaleListener(BendaScaleController.this);

                    scaleControllerCallback.onResult(scaleResult);
                    break;
                // This fires only when no reading arrived within 15 s of connect(), because the
                // first reading removes it.
                case MESSAGE_TIME_OUT:

                    Logger.d("BendaScaleController","time out");
                    ScaleManager2.getInstance().Disconnect();
                    ScaleManager.getInstance().removeOnScaleListener(BendaScaleController.this);
                    scaleControllerCallback.onScaleFailed();
                    break;
            }

        }
    };

    @Override
    public void onCommandReply(ScaleManager.CommandType commandType, String reply){
        print(reply);
    }

}
