// Stand-in for the vendor's body fat algorithm library (com.galvilio.icbodyfatalgorithms), which no registry serves.
package com.galvilio.icbodyfatalgorithms;

public enum ICBodyFatAlgorithmsSex {
    Male,
    Female;

    /**
     * 1 is male, any other value female.
     */
    public static ICBodyFatAlgorithmsSex valueOf(int sex) {
        return sex == 1 ? Male : Female;
    }
}
