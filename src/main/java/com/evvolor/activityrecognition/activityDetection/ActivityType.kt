/*
 * Maps integer codes 0 to 3 to activity kinds, and parse returns GENERAL for any other code.
 */
package com.evvolor.activityrecognition.activityDetection

enum class ActivityType constructor(val value: Int) {
    GENERAL(0),
    WALK(1),
    RUN(2),
    CYCLE(3);

    companion object {
        /**
         * Example: parse(7) and parse(0) both return GENERAL.
         */
        fun parse(activityType: Int): ActivityType {
            when (activityType) {
                0 -> return GENERAL
                1 -> return WALK
                2 -> return RUN
                3 -> return CYCLE
                else ->
                    // Default value
                    return GENERAL
            }
        }
    }
}
