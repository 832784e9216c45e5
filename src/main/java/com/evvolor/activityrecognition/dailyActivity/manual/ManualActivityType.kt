/*
 * Lists the manual activity kinds; declaration order fixes each constant's ordinal.
 */
package com.evvolor.activityrecognition.dailyActivity.manual

enum class ManualActivityType {
    none,
    cycling,
    swimming,
    yoga,
    dancing,
    pilates,
    treadmill,
    stairs,
    gym,
    other,
    walking,
    running,
    spinning
}
