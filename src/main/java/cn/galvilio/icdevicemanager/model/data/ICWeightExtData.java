/*
 * Holds two groups of five body-segment values (left and right arm, left and right leg, whole
 * body): a plain group and a muscle group, each with a value and a _kg variant; the class has no
 * methods, so its fields are written and read directly.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * Description：8电极分段数据 (percent and kg per body segment)
 */
public class ICWeightExtData {
    public double left_arm;
    public double right_arm;
    public double left_leg;
    public double right_leg;
    public double all_body;
    public double left_arm_kg;
    public double right_arm_kg;
    public double left_leg_kg;
    public double right_leg_kg;
    public double all_body_kg;
    public double left_arm_muscle;
    public double right_arm_muscle;
    public double left_leg_muscle;
    public double right_leg_muscle;
    public double all_body_muscle;
    public double left_arm_muscle_kg;
    public double right_arm_muscle_kg;
    public double left_leg_muscle_kg;
    public double right_leg_muscle_kg;
    public double all_body_muscle_kg;
}
