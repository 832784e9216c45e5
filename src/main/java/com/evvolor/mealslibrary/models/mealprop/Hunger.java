/*
 * Four hunger levels carry strings returned by toString, and parse turns an integer index back
 * into a level.
 */
package com.evvolor.mealslibrary.models.mealprop;

public enum Hunger {
    Nothing(""),
    NotVery("Tracking_for_success_meals_tab_meal_size_not_very"),
    Somewhat("Tracking_for_success_meals_tab_meal_size_somewhat"),
    Mostly("Tracking_for_success_meals_tab_meal_size_mostly");

    private final String mName;

    Hunger(String name) {
        mName = name;
    }

    /**
     * Nothing sits at ordinal 0, so parse(1) gives NotVery; indexes outside 0 to 3 give null.
     */
    public static Hunger parse(int index) {
        for (Hunger val : values()) {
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
