/*
 * Carries one body-composition reading: derived values such as fat, muscle and bone, five segment
 * impedances plus fourImpedance, and a result code choosing the analysis mode. getcSBiasResp
 * combines the segment impedances into limb-pair sums and hands them, with caller-supplied sex,
 * age, height and weight, to setUserInfo, which calls CSBiasAPI.cs_bias_v331. The @Keep
 * annotations stop code shrinking from removing or renaming the class and its fields.
 */
package com.drarebex.ssble.model;

import androidx.annotation.Keep;

import chipsea.bias.v331.CSBiasAPI;

@Keep
public class SSFatBean {
    private static final String TAG = "SSFatBean";

    @Keep
    float moisture;//水分
    @Keep
    float bone;//骨
    @Keep
    float muscles;//肌肉
    @Keep
    float BMR;
    @Keep
    float fat;//脂肪
    @Keep
    float heartRate;//心率
    @Keep
    long dateTime;
    @Keep
    String pin;
    @Keep
    String sys;
    @Keep
    int flag;
    @Keep
    int result;//1 或 2 时可计算 cSBiasResp
    @Keep   int rightHandImpedance;//右手阻抗值
    @Keep   int leftHandImpedance;//左手阻抗值
    @Keep   int leftFootImpedance;//左脚阻抗值
    @Keep   int rightFootImpedance;//右脚阻抗值
    @Keep   int trunkImpedance;//躯干阻抗值
    /**
     * Passed on by getcSBiasResp as the last impedance on its own, not summed with the segment
     * values.
     */
    @Keep
    int fourImpedance;
    /**
     * Only stored by setcSBiasResp and printed by toString; getcSBiasResp computes a fresh
     * response of a different type instead of returning this field.
     */
    CSBiasAPI.CSBiasDataV331 cSBiasResp;

    public String getPin() {
        return pin;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getLeftHandImpedance() {
        return leftHandImpedance;
    }

    public void setLeftHandImpedance(int leftHandImpedance) {
        this.leftHandImpedance = leftHandImpedance;
    }

    public float getMoisture() {
        return moisture;
    }

    public void setMoisture(float moisture) {
        this.moisture = moisture;
    }

    public float getBone() {
        return bone;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public float getMuscles() {
        return muscles;
    }

    public void setMuscles(float muscles) {
        this.muscles = muscles;
    }

    public float getBMR() {
        return BMR;
    }

    public void setBMR(float BMR) {
        this.BMR = BMR;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public float getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(float heartRate) {
        this.heartRate = heartRate;
       }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Each sum is divided by 10 here, then multiplied by 10 and rounded in setUserInfo, so the
     * library receives the integer sum: left hand 5000 and right hand 5200 give hvalue 1020.0 and
     * then 10200. Result 1 selects mode 4, result 2 selects mode 8, and any other value returns
     * null without calling the library.
     */
    public CSBiasAPI.CSBiasV331Resp getcSBiasResp(int sex, int age, int height, float weight) {
        float hvalue = (leftHandImpedance + rightHandImpedance) / 10f;//双手
        float zvalue = (leftHandImpedance + trunkImpedance + leftFootImpedance) / 10f;//左手左脚

        float lc_value = (leftHandImpedance + trunkImpedance + rightFootImpedance) / 10f;//左手右脚
        float rc_value = (rightHandImpedance + trunkImpedance + leftFootImpedance) / 10f;//右手左脚

        float jc_value = (rightHandImpedance + trunkImpedance + rightFootImpedance) / 10f;//右手右脚
        float z00_value = fourImpedance / 10f;

        if (result == 1)
            return setUserInfo(sex, age, height, weight, 4, hvalue, zvalue, lc_value, rc_value, jc_value, z00_value);
        else if (result == 2)
            return setUserInfo(sex, age, height, weight, 8, hvalue, zvalue, lc_value, rc_value, jc_value, z00_value);
        else
            return null;
    }

    public void setcSBiasResp(CSBiasAPI.CSBiasDataV331 cSBiasResp) {
        this.cSBiasResp = cSBiasResp;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }


    public int getRightHandImpedance() {
        return rightHandImpedance;
    }

    public void setRightHandImpedance(int rightHandImpedance) {
        this.rightHandImpedance = rightHandImpedance;
    }

    public int getLeftFootImpedance() {
        return leftFootImpedance;
    }

    public void setLeftFootImpedance(int leftFootImpedance) {
        this.leftFootImpedance = leftFootImpedance;
    }

    public int getRightFootImpedance() {
        return rightFootImpedance;
    }

    public void setRightFootImpedance(int rightFootImpedance) {
        this.rightFootImpedance = rightFootImpedance;
    }

    public int getTrunkImpedance() {
        return trunkImpedance;
    }

    public void setTrunkImpedance(int trunkImpedance) {
        this.trunkImpedance = trunkImpedance;
    }

    public int getFourImpedance() {
        return fourImpedance;
    }

    public void setFourImpedance(int fourImpedance) {
        this.fourImpedance = fourImpedance;
    }

    /**
     * Arguments go by position: sex, age, height, weight truncated to int (70.9 becomes 70), the
     * mode, then the six impedances in hvalue, zvalue, lc, rc, jc, z00 order; the last six
     * arguments are always zero. The result parameter shadows the field, so the mode comes only
     * from the argument.
     */
    public CSBiasAPI.CSBiasV331Resp setUserInfo(int sex,int age, int height, float weight, int result, float hvalue, float zvalue, float lc_value, float rc_value, float jc_value, float z00_value
    ) {

        return CSBiasAPI.cs_bias_v331(sex, age, height, (int) weight,result,
                    Math.round(hvalue * 10), Math.round(zvalue * 10), Math.round(lc_value * 10), Math.round(rc_value * 10), Math.round(jc_value * 10), Math.round(z00_value * 10),
                    0,0,0,0,0,0);

    }

    @Override
    public String toString() {
        return "SSFatBean{" +
                "moisture=" + moisture +
                ", bone=" + bone +
                ", muscles=" + muscles +
                ", BMR=" + BMR +
                ", fat=" + fat +
                ", heartRate=" + heartRate +
                ", dateTime=" + dateTime +
                ", flag=" + flag +
                ", pin='" + pin + '\'' +
                ", sys='" + sys + '\'' +
                ", result=" + result +
                ", rightHandImpedance=" + rightHandImpedance +
                ", leftHandImpedance=" + leftHandImpedance +
                ", leftFootImpedance=" + leftFootImpedance +
                ", rightFootImpedance=" + rightFootImpedance +
                ", trunkImpedance=" + trunkImpedance +
                ", fourImpedance=" + fourImpedance +
                ", cSBiasResp=" + cSBiasResp +
                '}';
    }
}
