/*
 * Maps each drink size to two fixed strings, returned by getValue and toString respectively, and
 * turns an integer index back into a constant.
 */
package com.evvolor.mealslibrary.models.mealprop;

public enum DrinkSize {
    Small("Meals_tab_history_drink_size_glass", "Tracking_for_success_meals_tab_history_drink_size_small"),
    Medium("Meals_tab_history_drink_size_bottle", "Tracking_for_success_meals_tab_history_drink_size_medium"),
    Large("Meals_tab_history_drink_size_lg_bottle", "Tracking_for_success_meals_tab_history_drink_size_large"),
    Can("Meals_tab_history_drink_size_can", "Tracking_for_success_meals_tab_history_drink_size_can");

    private final String mValue;
    private final String mName;

    DrinkSize(String value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Compares index with each ordinal, so parse(3) gives Can and anything outside 0 to 3 gives
     * null; reordering the constants changes this mapping.
     */
    public static DrinkSize parse(int index) {
        for (DrinkSize val : values()) {
            if (val.ordinal() == index)
                return val;
        }
        return null;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName;
    }
}
