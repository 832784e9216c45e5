/*
 * Three portion sizes each carry a fixed string returned by toString, and parse recovers a size
 * from its integer index.
 */
package com.evvolor.mealslibrary.models.mealprop;

public enum Size {
    Small("Tracking_for_success_meals_tab_meal_size_small"),
    Medium("Tracking_for_success_meals_tab_meal_size_medium"),
    Large("Tracking_for_success_meals_tab_meal_size_large");

    private final String mName;

    Size(String name) {
        mName = name;
    }

    /**
     * parse(1) gives Medium; indexes outside 0 to 2 return null.
     */
    public static Size parse(int index) {
        for (Size val : values()) {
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
