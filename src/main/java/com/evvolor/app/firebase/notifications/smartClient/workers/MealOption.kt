package com.evvolor.app.firebase.notifications.smartClient.workers

/**
 * key is the button string and code its numeric status.
 */
enum class MealOption(val key: String, val code: Int) {
    Accept("take", 1),
    Edit("edit", 2),
    Dismiss("dismiss", 3);

    companion object {
        /**
         * Both lookups scan all values and return null for an unknown key or code.
         */
        fun getByKey(key: String): MealOption? {
            for (option in MealOption.values()) {
                if (option.key == key) {
                    return option
                }
            }
            return null
        }
        fun getByStatus(status: Int): MealOption? {
            for (option in MealOption.values()) {
                if (option.code == status) {
                    return option
                }
            }
            return null
        }
    }
}
