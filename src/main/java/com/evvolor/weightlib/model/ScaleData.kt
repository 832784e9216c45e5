/*
 * Plain mutable holder for one scale reading, with each field starting at zero or empty.
 */
package com.evvolor.weightlib.model

class ScaleData {
    var measure_date: String = ""
    var weight = 0f
    var bmi = 0f
    var scale_type = 0
    var bone = 0f
    var body_water = 0f
    var muscle_mass = 0f
    var body_fat = 0f
    var bmr: Long = 0
    var visceral_fat: Long = 0
}
