/*
 * Describes the person being measured, together with that person's preferred units and modes for
 * each device kind.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICPeopleType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerMeasureMode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSexType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;

/**
 * Description：用户信息. Every enum field has a default, because the workers read them all.
 */
public class ICUserInfo implements Cloneable {
    /**
     * Index of the user slot; defaults to 1.
     */
    public int userIndex = 1;
    /**
     * Defaults of age 24, height 172 and weight 60 apply until the app sets real values.
     */
    public int age = 24;
    public int height = 172;
    public double weight = 60;
    public double targetWeight = 50;
    /** 0 lose weight, 1 gain weight */
    public int weightDirection = 0;
    public ICSexType sex = ICSexType.ICSexTypeMale;
    public ICPeopleType peopleType = ICPeopleType.ICPeopleTypeNormal;
    /**
     * WLA09 is the default algorithm when the app does not choose one.
     */
    public ICBFAType bfaType = ICBFAType.ICBFATypeWLA09;
    public ICWeightUnit weightUnit = ICWeightUnit.ICWeightUnitKg;
    public ICRulerUnit rulerUnit = ICRulerUnit.ICRulerUnitCM;
    public ICRulerMeasureMode rulerMode = ICRulerMeasureMode.ICRulerMeasureModeLength;
    public ICKitchenScaleUnit kitchenUnit = ICKitchenScaleUnit.ICKitchenScaleUnitG;

    /**
     * A shallow copy that is still independent, since every field is a primitive or an enum
     * constant.
     */
    @Override
    public ICUserInfo clone() {
        try {
            return (ICUserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lists only index, age, height, weight, sex, weight unit and algorithm, and leaves out the
     * target, direction, people type and the other units.
     */
    @Override
    public String toString() {
        return "ICUserInfo{index=" + userIndex + ", age=" + age + ", height=" + height + ", weight=" + weight
                + ", sex=" + sex + ", weightUnit=" + weightUnit + ", bfaType=" + bfaType + "}";
    }
}
