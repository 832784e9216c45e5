/*
 * Pairs a current BMI value with its change, both as floats.
 */
package com.evvolor.app.domains.weight.model

data class WeightBmiData (val currentBmi: Float,
                          val changedBmi: Float)
