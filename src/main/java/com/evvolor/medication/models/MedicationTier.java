package com.evvolor.medication.models;

/**
 * Hold all the possible time tiers for medications.
 */
public enum MedicationTier {
    /**
     * Constants run in time-of-day order after none, so reordering them changes ordinal() for
     * every tier.
     */
    none,
    preMorning,
    morning,
    noon,
    afternoon,
    evening,
    night
}
