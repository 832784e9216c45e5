/*
 * Holds one reading of how body weight splits between left and right, as percentages and as weight
 * per side in g, kg, lb and st, with decimal counts and scale divisions per unit; clone gives an
 * independent copy because every field is a primitive.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * Description：重心数据 (left and right share of the weight)
 */
public class ICWeightCenterData implements Cloneable {
    public boolean isStabilized;
    public long time;
    public int leftPercent;
    public int rightPercent;
    public int left_weight_g;
    public int right_weight_g;
    public double left_weight_kg;
    public double right_weight_kg;
    public double left_weight_lb;
    public double right_weight_lb;
    /**
     * Whole stones as an int, next to a separate double stone-pound field per side.
     */
    public int left_weight_st;
    public int right_weight_st;
    public double left_weight_st_lb;
    public double right_weight_st_lb;
    public int precision_kg;
    public int precision_lb;
    public int precision_st_lb;
    public int kg_scale_division;
    public int lb_scale_division;

    @Override
    public ICWeightCenterData clone() {
        try {
            return (ICWeightCenterData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
