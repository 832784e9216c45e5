/*
 * Defines two range kinds, ACTIVITY and Meal, as enum constants.
 */
package com.evvolor.app.graph.models

enum class RangeType {
    ACTIVITY,
    Meal
}
