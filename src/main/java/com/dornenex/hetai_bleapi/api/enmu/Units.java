package com.dornenex.hetai_bleapi.api.enmu;

/**
 * Weight units with the code the scale protocol sends for them.
 */
public enum Units {
    UNIT_KG("00"),
    UNIT_LB("01");

    private final String code;

    Units(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
