/*
 * Declares an abstract item with a mutable integer goal and a four-value status enum that carries
 * integer codes.
 */
package com.evvolor.activityrecognition

abstract class ActivityItem {

    abstract var goal: Int

    enum class Status2(val value: Int) {
        CONTINUITY_NO_GOAL(0),
        GOAL_NO_CONTINUITY(1),
        NO_GOAL_NO_CONTINUITY(2),
        GOAL_AND_CONTINUITY(3);

        companion object
    }

    companion object
}
