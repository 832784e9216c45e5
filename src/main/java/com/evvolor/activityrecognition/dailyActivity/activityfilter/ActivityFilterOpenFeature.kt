/*
 * StepGoal pairs a weekly-goal bound with a minimum step count, and Gson fills both fields from
 * stored JSON.
 */
package com.evvolor.activityrecognition.dailyActivity.activityfilter

class ActivityFilterOpenFeature {
    class StepGoal {
        val goal = 0
        val steps = 0
    }
}
