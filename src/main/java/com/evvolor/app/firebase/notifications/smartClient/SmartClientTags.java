/*
 * Fixed set of tag constants that other code can select or compare.
 */
package com.evvolor.app.firebase.notifications.smartClient;

public enum SmartClientTags {
        DEX,
        HWLC,
        DRVC,
        WBTN,
        ACTC,
        BUSYC,
        MED,
        PROMS,
        PAH_PROMS,
        MEAL

    }
