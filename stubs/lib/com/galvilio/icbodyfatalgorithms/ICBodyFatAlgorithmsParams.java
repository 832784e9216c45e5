// Stand-in for the vendor's body fat algorithm library (com.galvilio.icbodyfatalgorithms), which no registry serves.
package com.galvilio.icbodyfatalgorithms;

public class ICBodyFatAlgorithmsParams {
    public double weight;
    /** cm */
    public int height;
    public int age;
    public ICBodyFatAlgorithmsSex sex;
    public ICBodyFatAlgorithmsType algType;
    /** whole body impedance, ohm */
    public double imp1;
    /** eight electrodes: right arm, left arm, trunk, right leg (imp5 left leg) */
    public double imp2;
    public double imp3;
    public double imp4;
    public double imp5;
}
