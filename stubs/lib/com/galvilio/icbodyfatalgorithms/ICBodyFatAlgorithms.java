// Stand-in for the vendor's body fat algorithm library (com.galvilio.icbodyfatalgorithms), which no registry serves.
// It computes from weight, height, age, sex and impedance with published general formulas.
package com.galvilio.icbodyfatalgorithms;

public class ICBodyFatAlgorithms {

    public static ICBodyFatAlgorithmsResult calc(ICBodyFatAlgorithmsParams p) {
        ICBodyFatAlgorithmsResult r = new ICBodyFatAlgorithmsResult();
        double w = p.weight, h = p.height, z = p.imp1;
        if (w <= 0 || h <= 0 || z <= 0) {
            return r;
        }
        boolean male = p.sex == ICBodyFatAlgorithmsSex.Male;
        double hz = h * h / z;
        // fat-free mass and total body water: Sun et al. 2003 (NHANES III)
        double ffm = clamp(male ? -10.68 + 0.65 * hz + 0.26 * w + 0.02 * z : -9.53 + 0.69 * hz + 0.17 * w + 0.02 * z, w * 0.25, w * 0.97);
        double tbw = Math.min(ffm, male ? 1.20 + 0.45 * hz + 0.18 * w : 3.75 + 0.45 * hz + 0.11 * w);
        // skeletal muscle: Janssen et al. 2000
        double smm = 0.401 * hz + (male ? 3.825 : 0) - 0.071 * p.age + 5.102;
        double fat = w - ffm;
        double fatMassIndex = fat / (h * h / 10000);
        r.bfr = round1(fat / w * 100);
        r.water = round1(tbw / w * 100);
        r.sm = round1(smm / w * 100);
        // minerals 6.8 % and protein 19.4 % of the fat-free mass (Brozek reference body)
        r.bone = round1(ffm * 0.068);
        r.protein = round1(ffm * 0.194 / w * 100);
        r.muscle = round1((ffm - ffm * 0.068) / w * 100);
        // Katch-McArdle
        r.bmr = (int) Math.round(370 + 21.6 * ffm);
        r.subcutfat = round1(r.bfr * 0.85);
        r.vfal = clamp(Math.round(fatMassIndex * (male ? 1.1 : 0.7) + Math.max(0, p.age - 30) * 0.1), 1, 59);
        r.age = clamp(Math.round(p.age + (r.bfr - (male ? 15 : 23)) * 0.5), 18, 90);
        if (p.algType == ICBodyFatAlgorithmsType.EightElectrodes && p.imp2 > 0 && p.imp3 > 0 && p.imp4 > 0 && p.imp5 > 0) {
            segments(r, ffm, fat, new double[]{p.imp3, p.imp2, p.imp5, p.imp4});
        }
        return r;
    }

    /**
     * Splits the lean and fat mass over the limbs (left arm, right arm, left leg, right leg) and the
     * trunk by the usual shares (lean 5.5/5.5/18.5/18.5/52 %, fat 5/5/17/17/56 %), a limb of a pair
     * taking more lean mass the lower its impedance.
     */
    private static void segments(ICBodyFatAlgorithmsResult r, double ffm, double fat, double[] limbZ) {
        double[] lean = new double[5];
        double[] fatShare = {0.05, 0.05, 0.17, 0.17, 0.56};
        for (int pair = 0; pair < 2; pair++) {
            double a = 1 / limbZ[pair * 2], b = 1 / limbZ[pair * 2 + 1];
            double total = ffm * (pair == 0 ? 0.11 : 0.37);
            lean[pair * 2] = total * a / (a + b);
            lean[pair * 2 + 1] = total * b / (a + b);
        }
        lean[4] = ffm * 0.52;
        double[] fatPercent = new double[5], fatMass = new double[5], muscle = new double[5], muscleMass = new double[5];
        for (int i = 0; i < 5; i++) {
            fatMass[i] = round1(fat * fatShare[i]);
            fatPercent[i] = round1(fatMass[i] / (fatMass[i] + lean[i]) * 100);
            muscleMass[i] = round1(lean[i] * (1 - 0.068));
            muscle[i] = round1(muscleMass[i] / (fatMass[i] + lean[i]) * 100);
        }
        r.leftArmBodyfatPercentage = fatPercent[0];
        r.rightArmBodyfatPercentage = fatPercent[1];
        r.leftLegBodyfatPercentage = fatPercent[2];
        r.rightLegBodyfatPercentage = fatPercent[3];
        r.trunkBodyfatPercentage = fatPercent[4];
        r.leftArmBodyfatMass = fatMass[0];
        r.rightArmBodyfatMass = fatMass[1];
        r.leftLegBodyfatMass = fatMass[2];
        r.rightLegBodyfatMass = fatMass[3];
        r.trunkBodyfatMass = fatMass[4];
        r.leftArmMuscle = muscle[0];
        r.rightArmMuscle = muscle[1];
        r.leftLegMuscle = muscle[2];
        r.rightLegMuscle = muscle[3];
        r.trunkMuscle = muscle[4];
        r.leftArmMuscleMass = muscleMass[0];
        r.rightArmMuscleMass = muscleMass[1];
        r.leftLegMuscleMass = muscleMass[2];
        r.rightLegMuscleMass = muscleMass[3];
        r.trunkMuscleMass = muscleMass[4];
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
