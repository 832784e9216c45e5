/*
 * Holds one reading from a scale: weight in kilograms and pounds, unit, division, zuKang, the
 * stability and isDt flags, the device address, an optional SSFatBean, and a WeightDataType that
 * tells weighing data apart from fat-test results. The formatted weight strings come from
 * DivisionUtil using the stored division.
 */
package com.drarebex.ssble.model;

import androidx.annotation.Keep;

import com.drarebex.ssble.utils.DivisionUtil;

@Keep
public class WeightBean {
    @Keep  WeightDataType dataType;
    @Keep int unit;
    @Keep  int division;
    @Keep float weightKG;
    @Keep  float weightLB;
    @Keep  int zuKang;
    @Keep boolean isStable;//是否稳定
    @Keep  boolean isDt;
    @Keep  SSFatBean ssFatBean;
    @Keep  String address;
    private final int SSDataTypeWeigh = 0;//称重数据
    private final int SSDataTypeTestFat = 1;//test fat


    public WeightBean() {
    }

    /**
     * Weights arrive as ints and are widened to float, so this constructor cannot carry fractional
     * weights; dataType, isDt, address and ssFatBean stay unset.
     */
    public WeightBean(int weightKG, int unit, int division, int weightLB, int zuKang, boolean isStable) {
          this.weightKG = weightKG;
        this.unit = unit;
        this.division = division;
        this.weightLB = weightLB;
        this.zuKang = zuKang;
        this.isStable = isStable;
    }
    @Keep  public int getUnit() {
        return unit;
    }

    @Keep  public void setUnit(int unit) {
        this.unit = unit;
    }

    @Keep public int getDivision() {
        return division;
    }

    @Keep public void setDivision(int division) {
        this.division = division;
    }

    @Keep public float getWeightKG() {
        return weightKG;
    }

    @Keep public void setWeightKG(float weightKG) {
        this.weightKG = weightKG;

    }

    @Keep public float getWeightLB() {
        return weightLB;
    }

    @Keep public void setWeightLB(float weightLB) {
        this.weightLB = weightLB;
    }

    @Keep public boolean isStable() {
        return isStable;
    }

    @Keep  public void setStable(boolean stable) {
        isStable = stable;
    }

    @Keep public int getZuKang() {
        return zuKang;
    }

    @Keep
    public void setZuKang(int zuKang) {
        this.zuKang = zuKang;
    }

    @Keep
    public boolean isDt() {
        return isDt;
    }


    @Keep public void setDt(boolean dt) {
        isDt = dt;
    }

    /**
     * The formatted result depends on division as well as weight, so set division before reading
     * either formatted string.
     */
    @Keep public String getDivisionWeightKG() {
        return DivisionUtil.getWeightByDivision(division, weightKG);
    }

    @Keep public String getDivisionWeightLB() {
        return DivisionUtil.getWeightByDivisionLB(division,weightLB);
    }

    @Keep public WeightDataType getDataType() {
        return dataType;
    }

    public void setDataType(WeightDataType dataType) {
        this.dataType = dataType;
    }

    @Keep  public SSFatBean getSsFatBean() {
        return ssFatBean;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSsFatBean(SSFatBean ssFatBean) {
        this.ssFatBean = ssFatBean;
    }

    /**
     * The first two codes equal the SSDataTypeWeigh and SSDataTypeTestFat constants above, and the
     * error type uses 6; code has no accessor, so only this package can read it.
     */
    public enum WeightDataType {
        SSDataTypeWeigh(0),
        SSDataTypeTestFat( 1),
        SSDataTypeTestFatError( 6);
       int code;
        WeightDataType(int code) {
            this.code=code;
        }
    }
}
