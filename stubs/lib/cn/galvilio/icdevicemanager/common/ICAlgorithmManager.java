// Stand-in for the vendor's body composition calculator of the device SDK, which no registry serves. Each figure
// comes from ICBodyFatAlgorithms (see there for the formulas); BMI is weight over height squared.
package cn.galvilio.icdevicemanager.common;

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsParams;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsResult;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsSex;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsType;

/**
 * sex is the ICSexType ordinal (1 male), bfa the ICBFAType value, people the ICPeopleType ordinal.
 */
public class ICAlgorithmManager {

    public static double getBMI(double weight, int height, int bfa, int people) {
        if (height <= 0) return 0;
        return Math.round(weight / (height * height / 10000.0) * 10) / 10.0;
    }

    public static double getBodyFatPercent(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).bfr;
    }

    public static double getSubcutaneousFatPercent(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).subcutfat;
    }

    public static double getVisceralFat(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).vfal;
    }

    public static double getMusclePercent(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).muscle;
    }

    public static int getBMR(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).bmr;
    }

    public static double getBoneMass(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).bone;
    }

    public static double getMoisturePercent(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).water;
    }

    public static Double getPhysicalAge(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).age;
    }

    public static double getProtein(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).protein;
    }

    public static double getSkeletalMuscle(double imp, int adc, int sex, int age, double weight, int height, int bfa, int people) {
        return calc(imp, sex, age, weight, height, bfa).sm;
    }

    private static ICBodyFatAlgorithmsResult calc(double imp, int sex, int age, double weight, int height, int bfa) {
        ICBodyFatAlgorithmsParams p = new ICBodyFatAlgorithmsParams();
        p.imp1 = imp;
        p.sex = ICBodyFatAlgorithmsSex.valueOf(sex);
        p.age = age;
        p.weight = weight;
        p.height = height;
        p.algType = ICBodyFatAlgorithmsType.valueOf(bfa);
        return ICBodyFatAlgorithms.calc(p);
    }
}
