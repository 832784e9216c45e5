// Stand-in for the vendor's body fat algorithm library (com.galvilio.icbodyfatalgorithms), which no registry serves.
package com.galvilio.icbodyfatalgorithms;

public class ICBodyFatAlgorithmsResult {
    public double bfr;
    public double subcutfat;
    public double vfal;
    public double muscle;
    public int bmr;
    public double bone;
    public double water;
    public double age;
    public double protein;
    public double sm;
    public double leftArmBodyfatPercentage;
    public double rightArmBodyfatPercentage;
    public double leftLegBodyfatPercentage;
    public double rightLegBodyfatPercentage;
    public double trunkBodyfatPercentage;
    public double leftArmBodyfatMass;
    public double rightArmBodyfatMass;
    public double leftLegBodyfatMass;
    public double rightLegBodyfatMass;
    public double trunkBodyfatMass;
    public double leftArmMuscle;
    public double rightArmMuscle;
    public double leftLegMuscle;
    public double rightLegMuscle;
    public double trunkMuscle;
    public double leftArmMuscleMass;
    public double rightArmMuscleMass;
    public double leftLegMuscleMass;
    public double rightLegMuscleMass;
    public double trunkMuscleMass;
}
