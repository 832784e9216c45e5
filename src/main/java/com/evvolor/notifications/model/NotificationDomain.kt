/*
 * Enum of notification categories, each with a stored dbKey, the category keys and the group names
 * that map to it. The lookups scan the constants in declaration order and fall back to OTHER.
 * TYPE_TO_DISPLAY collects dbKeys in the form the types list of
 * ReceivedNotificationDao.getReceivedNotifications takes.
 */
package com.evvolor.notifications.model

/**
 * Each dbKey is distinct, but categoryKeys and groupName values repeat across constants, so
 * lookups by them return the first declared match.
 */
enum class NotificationDomain(val dbKey: String,
                              val categoryKeys: List<String> = emptyList(),
                              val groupName: List<String> = emptyList()) {

    ACTIVITY("activity", listOf("daily", "weekly"),
             listOf("Daily notifications group (Client side)",
                    "EOW group (Server side)",
                    "Weekly trend indications group (Server side)",
                    "EOW group (Client side) - ahead of time")),

    WEIGHT("weight", listOf("weight"), listOf("Weight")),


    MEALS("meals", listOf("meals", "nutrition"),
          listOf("Meals", "Nutrition")),

    MEDICATION("medications", listOf("medication"), listOf("Medications")),

    EDUCATIONAL("educational", listOf("educational"),
                listOf("Health Tips", "T2D Prevention Lessons")),

    BGM("blood_glucose", listOf("blood_glucose"), listOf("BGM")),

    OTHER("other", listOf("other"), listOf("Other")),

    GENERAL("general", listOf("general"), listOf("General")),

    HOLIDAYS("holidays", listOf(), listOf("Holidays")),

    BIRTHDAY("birthday", listOf(), listOf("Birthday")),

    ACHIEVEMENTS("achievements", listOf("achievements")),

    CHALLENGES("challenges", listOf("challenges")),

    SUPPORTER("supporter", listOf("supporter")),

    /**
     * "Health Tips" is also a group name of EDUCATIONAL, which comes first, so
     * getTypeByGroupName("Health Tips") returns EDUCATIONAL, not HEALTH.
     */
    HEALTH("health", listOf("health"), listOf("Health Tips")),

    TREATMENT("treatment", listOf("treatment")),

    /**
     * "treatment" also belongs to TREATMENT, declared earlier, so
     * getTypeByCategoryKey("treatment") gives TREATMENT. Only "cgm" reaches CGM.
     */
    CGM("cgm", listOf("treatment", "cgm"), listOf("CGM Notifications")),

    GAMIFICATION("gamification", listOf("gamification"));

    companion object {
        private val fallbackKey = "a"
        /**
         * Leaves out BIRTHDAY, ACHIEVEMENTS, CHALLENGES, SUPPORTER, TREATMENT and GAMIFICATION.
         */
        val TYPE_TO_DISPLAY: List<String> = arrayListOf(ACTIVITY.dbKey,
                                          WEIGHT.dbKey,
                                          HEALTH.dbKey,
                                          EDUCATIONAL.dbKey,
                                          GENERAL.dbKey,
                                          BGM.dbKey,
                                          OTHER.dbKey,
                                          MEDICATION.dbKey,
                                          CGM.dbKey,
                                          MEALS.dbKey,
                                          HOLIDAYS.dbKey)

        /**
         * A null or unknown key gives OTHER. HOLIDAYS and BIRTHDAY have no category keys, so they
         * are never returned here.
         */
        fun getTypeByCategoryKey(type: String?): NotificationDomain = values()
            .find { it.categoryKeys.contains(type) }
            ?: OTHER

        /**
         * Returns the domain whose group names contain [type], or [OTHER] if none does.
         * @see NotificationDomain.getTypeByCategoryKey
         */
        @JvmStatic
        fun getTypeByGroupName(type: String?): NotificationDomain = values()
            .find { it.groupName.contains(type)}
            ?: OTHER

        /**
         * Exact, case-sensitive match: "medications" gives MEDICATION, while "medication", its
         * category key, gives OTHER.
         */
        fun getTypeByDbKey(type: String?): NotificationDomain = values()
            .find { it.dbKey == type }
            ?: OTHER
    }

}
