package com.fenroro.libHTBodyfat;

/**
 * The person weighed (weight kg, height cm, sex 1 male 0 female, impedance ohm) and the body
 * figures getBodyfatParameters computes for them. The fat-free mass and the body water follow Sun
 * et al. 2003, the minerals are 6.8 % of the fat-free mass, the BMR follows Katch-McArdle.
 */
public class HTPeopleModel {
    public static final int HTBodyfatErrorNone = 0;
    public static final int HTBodyfatErrorImpedance = 1;

    protected double weight;
    protected double height;
    protected int sex;
    protected int age;
    protected int impedance;
    protected int peopleType;

    public double htBMI;
    public double htBodyfatPercentage;
    public double htWaterPercentage;
    public double htMusclePercentage;
    public double htBoneKg;
    public double htVFAL;
    public int htBMR;

    public HTPeopleModel(double weight, double height, int sex, int age, int impedance, int peopleType) {
        this.weight = weight;
        this.height = height;
        this.sex = sex;
        this.age = age;
        this.impedance = impedance;
        this.peopleType = peopleType;
    }

    /**
     * @return HTBodyfatErrorNone, or HTBodyfatErrorImpedance when the impedance is out of range
     * and only htBMI is set
     */
    public int getBodyfatParameters() {
        htBMI = weight / (height * height / 10000);
        Impedance imp = new Impedance(this);
        double z = imp.getValue(impedance);
        if (imp.errorType != 0) {
            return HTBodyfatErrorImpedance;
        }
        double hz = height * height / z;
        double ffm = sex == 1 ? -10.68 + 0.65 * hz + 0.26 * weight + 0.02 * z : -9.53 + 0.69 * hz + 0.17 * weight + 0.02 * z;
        htBodyfatPercentage = new Bodyfat(this).getValue(ffm);
        double lean = weight * (1 - htBodyfatPercentage / 100);
        double tbw = sex == 1 ? 1.20 + 0.45 * hz + 0.18 * weight : 3.75 + 0.45 * hz + 0.11 * weight;
        htWaterPercentage = checkValueOverflow(Math.min(tbw, lean) / weight * 100, 35, 75);
        htBoneKg = lean * 0.068;
        htMusclePercentage = (lean - htBoneKg) / weight * 100;
        htBMR = (int) Math.round(370 + 21.6 * lean);
        double fatMassIndex = (weight - lean) / (height * height / 10000);
        htVFAL = checkValueOverflow(Math.round(fatMassIndex * (sex == 1 ? 1.1 : 0.7) + Math.max(0, age - 30) * 0.1), 1, 59);
        return HTBodyfatErrorNone;
    }

    protected double checkValueOverflow(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
