/*
 * Carries one kitchen scale reading: flags for stability, tare and sign, the selected unit, the
 * weight in every supported unit, and a decimal count for each unit.
 */
package cn.galvilio.icdevicemanager.model.data;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleUnit;

/**
 * Description：厨房秤数据. The value_* fields carry the same reading in every unit.
 */
public class ICKitchenScaleData implements Cloneable {
    public boolean isStabilized;
    public boolean isTare;
    public boolean isNegative;
    public ICKitchenScaleUnit unit;
    /**
     * Integer unit code kept next to the unit enum; nothing here keeps the two in step.
     */
    public int unitType;
    public long time;
    public int precision;
    /**
     * Milligrams are kept as a whole number, while grams and most other units are doubles.
     */
    public int value_mg;
    public double value_g;
    public double value_ml;
    public double value_ml_milk;
    public double value_oz;
    /**
     * An int, unlike the double value_lb_oz beside it.
     */
    public int value_lb;
    public double value_lb_oz;
    public double value_fl_oz;
    public double value_fl_oz_uk;
    public double value_fl_oz_milk;
    public double value_fl_oz_milk_uk;
    /**
     * One decimal count per displayed unit family, filled separately from the overall precision
     * field.
     */
    public int precision_g;
    public int precision_ml;
    public int precision_lboz;
    public int precision_oz;
    public int precision_ml_milk;
    public int precision_floz_us;
    public int precision_floz_uk;
    public int precision_floz_milk_us;
    public int precision_floz_milk_uk;

    public boolean isStabilized() {
        return isStabilized;
    }

    public ICKitchenScaleUnit getUnit() {
        return unit;
    }

    /**
     * A field-by-field copy, which is complete here because every field is a primitive or an enum
     * constant.
     */
    @Override
    public ICKitchenScaleData clone() {
        try {
            return (ICKitchenScaleData) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable, so it becomes an error and
            // callers need no checked exception.
            throw new AssertionError(e);
        }
    }
}
