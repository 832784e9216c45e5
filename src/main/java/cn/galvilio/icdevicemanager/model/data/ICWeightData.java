/*
 * Holds one body scale measurement: weight in several units with decimal counts, optional heart
 * rate and temperature, the body composition results, the raw impedances, and the algorithm and
 * calculation source used.
 */
package cn.galvilio.icdevicemanager.model.data;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType;

import java.util.List;

/**
 * Description：体重秤数据
 */
public class ICWeightData implements Cloneable {
    public boolean isStabilized;
    public double weight_kg;
    public int weight_g;
    public double weight_lb;
    public int weight_st;
    public double weight_st_lb;
    public int precision_kg;
    public int precision_lb;
    public int precision_st_lb;
    public int kg_scale_division;
    public int lb_scale_division;
    public double temperature;
    /** seconds since the epoch */
    public long time;
    /**
     * Marks whether hr holds a heart rate reading at all.
     */
    public boolean isSupportHR;
    public int hr;
    public double bmi;
    public double bodyFatPercent;
    public double subcutaneousFatPercent;
    public double visceralFat;
    public double musclePercent;
    public int bmr;
    public double boneMass;
    public double moisturePercent;
    public double physicalAge;
    public double proteinPercent;
    public double smPercent;
    /**
     * Defaults to four electrodes until a reading sets another count.
     */
    public int electrode = 4;
    public double imp;
    public double imp2;
    public double imp3;
    public double imp4;
    public double imp5;
    /**
     * Kept in addition to the fixed imp to imp5 fields.
     */
    public List<Double> impendences;
    public ICBFAType bfa_type;
    /** 0 calculated by the SDK, 2 by the scale */
    public int data_calc_type;
    public ICWeightExtData extData;

    public int getBmr() {
        return bmr;
    }

    public double getBodyFatPercent() {
        return bodyFatPercent;
    }

    public double getMusclePercent() {
        return musclePercent;
    }

    public double getBoneMass() {
        return boneMass;
    }

    public double getVisceralFat() {
        return visceralFat;
    }

    /**
     * Shallow copy: the clone shares the impendences list and extData with the original, so
     * changing either one through the clone also changes the original.
     */
    @Override
    public ICWeightData clone() {
        try {
            return (ICWeightData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
