/*
 * Holds one scale reading: a weight, a scale generation and six body figures. The two-argument
 * constructor leaves every body figure at 0, while the full constructor sets all of them; there
 * are no setters afterwards.
 */
package com.dornenex.hetai_bleapi.api.bean;

/**
 * One measurement decoded from the scale. Body figures stay 0 when the scale sent no usable
 * impedance.
 */
public class Records {
    private final double rweight;
    /**
     * BleHelper sets this to 1 for plain weight frames and to 2 for frames decoded through the
     * body-figure path.
     */
    private final int scaleGeneration;
    private double rbmr;
    private double rbodyfat;
    private double rbodywater;
    private double rmuscle;
    private double rbone;
    private double rvisceralfat;

    /**
     * Body figures keep Java's default of 0.0, which marks a reading without body analysis.
     */
    public Records(double rweight, int scaleGeneration) {
        this.rweight = rweight;
        this.scaleGeneration = scaleGeneration;
    }

    public Records(double rweight, int scaleGeneration, double rbmr, double rbodyfat, double rbodywater, double rmuscle,
                   double rbone, double rvisceralfat) {
        // Chains to the short constructor, so weight and generation are assigned in one place.
        this(rweight, scaleGeneration);
        this.rbmr = rbmr;
        this.rbodyfat = rbodyfat;
        this.rbodywater = rbodywater;
        this.rmuscle = rmuscle;
        this.rbone = rbone;
        this.rvisceralfat = rvisceralfat;
    }

    public double getRweight() {
        return rweight;
    }

    public int getScaleGeneration() {
        return scaleGeneration;
    }

    public double getRbmr() {
        return rbmr;
    }

    public double getRbodyfat() {
        return rbodyfat;
    }

    public double getRbodywater() {
        return rbodywater;
    }

    public double getRmuscle() {
        return rmuscle;
    }

    public double getRbone() {
        return rbone;
    }

    public double getRvisceralfat() {
        return rvisceralfat;
    }
}
