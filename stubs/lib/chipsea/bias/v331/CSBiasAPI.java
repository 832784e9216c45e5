// Stand-in for the chip vendor's body composition library (chipsea.bias.v331), which no registry serves. It computes
// from the hand-to-foot impedance, weight, height, age and sex (1 male) with published general formulas: fat-free
// mass and body water by Sun et al. 2003, minerals as 6.8 % of the fat-free mass, BMR by Katch-McArdle.
package chipsea.bias.v331;

public class CSBiasAPI {

    public static class CSBiasDataV331 {
        public double fatPercent;
        public double waterPercent;
        public double muscleKg;
        public double boneKg;
        public int bmr;
    }

    public static class CSBiasV331Resp {
        /** 0 computed, 1 impedance or body data out of range */
        public int result;
        public CSBiasDataV331 data;
    }

    /**
     * mode 4 measures with four electrodes (z00, or the left hand to left foot path), mode 8 with
     * eight (the mean of the four hand to foot paths). The last six values are not used.
     */
    public static CSBiasV331Resp cs_bias_v331(int sex, int age, int height, int weight, int mode, int hands, int leftLeft,
                                              int leftRight, int rightLeft, int rightRight, int z00,
                                              int r1, int r2, int r3, int r4, int r5, int r6) {
        CSBiasV331Resp resp = new CSBiasV331Resp();
        double z = mode == 8 ? (leftLeft + leftRight + rightLeft + rightRight) / 4.0 : z00 > 0 ? z00 : leftLeft;
        if (z <= 0 || weight <= 0 || height <= 0) {
            resp.result = 1;
            return resp;
        }
        double hz = height * height / z;
        double ffm = sex == 1 ? -10.68 + 0.65 * hz + 0.26 * weight + 0.02 * z : -9.53 + 0.69 * hz + 0.17 * weight + 0.02 * z;
        ffm = Math.max(weight * 0.25, Math.min(weight * 0.97, ffm));
        double tbw = Math.min(ffm, sex == 1 ? 1.20 + 0.45 * hz + 0.18 * weight : 3.75 + 0.45 * hz + 0.11 * weight);
        CSBiasDataV331 data = new CSBiasDataV331();
        data.fatPercent = (weight - ffm) / weight * 100;
        data.waterPercent = tbw / weight * 100;
        data.boneKg = ffm * 0.068;
        data.muscleKg = ffm - data.boneKg;
        data.bmr = (int) Math.round(370 + 21.6 * ffm);
        resp.data = data;
        return resp;
    }
}
