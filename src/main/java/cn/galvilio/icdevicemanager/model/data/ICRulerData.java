/*
 * Holds one tape-measure reading: the raw distance, the same distance in cm and inches with their
 * decimal counts, and the unit, measuring mode and body part that go with it.
 */
package cn.galvilio.icdevicemanager.model.data;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerBodyPartsType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerMeasureMode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;

/**
 * Description：围尺数据
 */
public class ICRulerData implements Cloneable {
    public boolean isStabilized;
    /** hundredths of a centimetre */
    public int distance;
    /**
     * Derived forms of distance; nothing in this class keeps them in step when distance is
     * changed.
     */
    public double distance_cm;
    public double distance_in;
    public int precision_cm;
    public int precision_in;
    public ICRulerUnit unit;
    public ICRulerMeasureMode mode;
    /**
     * Can be null, which ICRulerBodyPartsType.valueOf returns for a code that names no part.
     */
    public ICRulerBodyPartsType partsType;
    public long time;

    public boolean isStabilized() {
        return isStabilized;
    }

    public void setStabilized(boolean stabilized) {
        isStabilized = stabilized;
    }

    public ICRulerBodyPartsType getPartsType() {
        return partsType;
    }

    public void setPartsType(ICRulerBodyPartsType partsType) {
        this.partsType = partsType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * A shallow copy that is still independent, since every field is a primitive or an enum
     * constant.
     */
    @Override
    public ICRulerData clone() {
        try {
            return (ICRulerData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
