// Stand-in for the vendor's body fat algorithm library (com.galvilio.icbodyfatalgorithms), which no registry serves.
package com.galvilio.icbodyfatalgorithms;

public enum ICBodyFatAlgorithmsType {
    /** whole body impedance */
    FourElectrodes,
    /** one impedance per limb and the trunk */
    EightElectrodes;

    /**
     * Algorithm 11 measures by segment, the others the whole body.
     */
    public static ICBodyFatAlgorithmsType valueOf(int type) {
        return type == 11 ? EightElectrodes : FourElectrodes;
    }
}
