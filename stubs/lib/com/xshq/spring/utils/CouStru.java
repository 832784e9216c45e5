// Stand-in for the broadcast scale vendor's body composition library (com.xshq.spring.utils.CouStru), which no
// registry serves. It computes from impedance (ohm), weight (kg), height (cm), age and sex (1 male) with published
// general formulas: fat-free mass and body water by Sun et al. 2003, skeletal muscle by Janssen et al. 2000,
// minerals and protein as 6.8 % and 19.4 % of the fat-free mass, BMR by Katch-McArdle.
package com.xshq.spring.utils;

public class CouStru {

    public static float CountGetbmi(float kg, int height) {
        return height <= 0 ? 0 : r1(kg / (height * height / 10000f));
    }

    public static float CountGetFat3(float imp, float kg, int height, int age, int sex, int type) {
        return kg <= 0 ? 0 : r1((kg - ffm(imp, kg, height, sex)) / kg * 100);
    }

    public static float CountGetFatWeight3(float imp, float kg, int height, int age, int sex, int type) {
        return r1(kg - ffm(imp, kg, height, sex));
    }

    public static float CountGetSubFat3(float imp, float kg, int height, int age, int sex, int type) {
        return r1(CountGetFat3(imp, kg, height, age, sex, type) * 0.85f);
    }

    public static float CountGetSubFatWeight3(float imp, float kg, int height, int age, int sex, int type) {
        return r1(CountGetFatWeight3(imp, kg, height, age, sex, type) * 0.85f);
    }

    /** visceral fat rating 1 to 59, from the fat mass index and age */
    public static float CountGetVisceralFat3(float imp, float kg, int height, int age, int sex, int type) {
        float fmi = CountGetFatWeight3(imp, kg, height, age, sex, type) / (height * height / 10000f);
        return Math.max(1, Math.min(59, Math.round(fmi * (sex == 1 ? 1.1f : 0.7f) + Math.max(0, age - 30) * 0.1f)));
    }

    public static float CountGetMoistureWeight3(float imp, float kg, int height, int age, int sex, int type) {
        float hz = imp <= 0 ? 0 : height * height / imp;
        float tbw = sex == 1 ? 1.20f + 0.45f * hz + 0.18f * kg : 3.75f + 0.45f * hz + 0.11f * kg;
        return r1(Math.min(tbw, ffm(imp, kg, height, sex)));
    }

    public static float CountGetMoisture3(float imp, float kg, int height, int age, int sex, int type) {
        return kg <= 0 ? 0 : r1(CountGetMoistureWeight3(imp, kg, height, age, sex, type) / kg * 100);
    }

    public static float CountGetSkeletalMuscleWeight3(float imp, float kg, int height, int age, int sex, int type) {
        return imp <= 0 ? 0 : r1(0.401f * height * height / imp + (sex == 1 ? 3.825f : 0) - 0.071f * age + 5.102f);
    }

    public static float CountGetSkeletalMuscle3(float imp, float kg, int height, int age, int sex, int type) {
        return kg <= 0 ? 0 : r1(CountGetSkeletalMuscleWeight3(imp, kg, height, age, sex, type) / kg * 100);
    }

    public static float CountGetBoneMassWeight3(float imp, float kg, int height, int age, int sex, int type) {
        return r1(ffm(imp, kg, height, sex) * 0.068f);
    }

    /** bone mass as a percentage of the weight */
    public static float CountGetBoneMass3(float imp, float kg, int height, int age, int sex, int type) {
        return kg <= 0 ? 0 : r1(CountGetBoneMassWeight3(imp, kg, height, age, sex, type) / kg * 100);
    }

    public static float CountGetProteinWeight3(float imp, float kg, int height, int age, int sex, int type) {
        return r1(ffm(imp, kg, height, sex) * 0.194f);
    }

    public static float CountGetProtein3(float imp, float kg, int height, int age, int sex, int type) {
        return kg <= 0 ? 0 : r1(CountGetProteinWeight3(imp, kg, height, age, sex, type) / kg * 100);
    }

    /** soft lean mass: the fat-free mass less the minerals */
    public static float CountGetMuscleMass3(float imp, float kg, int height, int age, int sex, int type) {
        return r1(ffm(imp, kg, height, sex) * (1 - 0.068f));
    }

    public static float CountGetMuscle3(float imp, float kg, int height, int age, int sex, int type) {
        return kg <= 0 ? 0 : r1(CountGetMuscleMass3(imp, kg, height, age, sex, type) / kg * 100);
    }

    public static float CountGetBMR3(float imp, float kg, int height, int age, int sex, int type) {
        return Math.round(370 + 21.6f * ffm(imp, kg, height, sex));
    }

    /** the age moved by half the distance of the fat percentage from 15 % (men) or 23 % (women) */
    public static float CountGetBodyAge3(float imp, float kg, int height, int age, int sex, int people, int type) {
        float fat = CountGetFat3(imp, kg, height, age, sex, type);
        return Math.max(18, Math.min(90, Math.round(age + (fat - (sex == 1 ? 15 : 23)) * 0.5f)));
    }

    /** 100 less 2 points per BMI unit away from 22 and per fat percent away from 15 % (men) or 23 % (women) */
    public static float CountGetBodyScore3(float imp, float kg, int height, int age, int sex, int type) {
        float bmi = CountGetbmi(kg, height);
        float fat = CountGetFat3(imp, kg, height, age, sex, type);
        return Math.max(50, Math.min(100, Math.round(100 - 2 * Math.abs(bmi - 22) - 2 * Math.abs(fat - (sex == 1 ? 15 : 23)))));
    }

    private static float ffm(float imp, float kg, int height, int sex) {
        if (imp <= 0 || kg <= 0) return kg;
        float hz = height * height / imp;
        float ffm = sex == 1 ? -10.68f + 0.65f * hz + 0.26f * kg + 0.02f * imp : -9.53f + 0.69f * hz + 0.17f * kg + 0.02f * imp;
        return Math.max(kg * 0.25f, Math.min(kg * 0.97f, ffm));
    }

    private static float r1(float value) {
        return Math.round(value * 10) / 10f;
    }
}
