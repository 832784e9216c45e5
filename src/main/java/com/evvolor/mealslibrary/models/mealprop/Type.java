/*
 * Six meal kinds, including Drink, each carry a fixed string returned by toString, and parse
 * recovers a kind from its integer index.
 */
package com.evvolor.mealslibrary.models.mealprop;

public enum Type {
    Breakfast("Tracking_for_success_meals_tab_history_breakfast"),
    Lunch("Tracking_for_success_meals_tab_history_lunch"),
    Dinner("Tracking_for_success_meals_tab_history_dinner"),
    Snack("Tracking_for_success_meals_tab_history_snack"),
    Other("Tracking_for_success_meals_tab_history_meal"),
    Drink("Tracking_for_success_meals_tab_history_drink");

    private final String mName;

    Type(String name) {
        mName = name;
    }

    /**
     * Index follows declaration order, so parse(5) gives Drink, while parse(6) or a negative index
     * gives null.
     */
    public static Type parse(int index) {
        for (Type val : values()) {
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
