/*
 * Pairs three healthiness levels with fixed strings returned by toString, and turns an integer
 * index back into a level.
 */
package com.evvolor.mealslibrary.models.mealprop;

public enum Healthiness {
    NotVery("Tracking_for_success_meals_tab_meal_size_not_very"),
    Somewhat("Tracking_for_success_meals_tab_meal_size_somewhat"),
    Mostly("Tracking_for_success_meals_tab_meal_size_mostly");

    private final String mName;

    Healthiness(String name) {
        mName = name;
    }

    /**
     * Index 0 gives NotVery and 2 gives Mostly; any other value returns null.
     */
    public static Healthiness parse(int index) {
        for (Healthiness val : values()) {
            if (val.ordinal() == index)
                return val;
        }
        return null;
    }

    @Override
    public String toString() {
        return mName;
    }
}
