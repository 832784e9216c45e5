// Stand-in for the native part of the body fat library (libHTBodyfat), which no registry serves.
package com.fenroro.libHTBodyfat;

public class HTDownload {

    /**
     * Fat percentage of weight kg given its fat-free mass kg.
     */
    public double CC(double fatFreeMass, double weight, int peopleType) {
        return weight <= 0 ? 0 : (weight - fatFreeMass) / weight * 100;
    }

    /**
     * The impedance when it lies in the range a body measures (200 to 1200 ohm for adults, up to
     * 1500 ohm below 18 years), else 1.
     */
    public double EE(int impedance, int age, int sex) {
        int max = age < 18 ? 1500 : 1200;
        return impedance >= 200 && impedance <= max ? impedance : 1;
    }
}
