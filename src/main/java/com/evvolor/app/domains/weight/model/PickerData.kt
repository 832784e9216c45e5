/*
 * Holds the bounds and current selection for a picker split into whole and decimal parts.
 */
package com.evvolor.app.domains.weight.model

data class PickerData(val wholeMin: Int,
                      val wholeMax: Int,
                      val currentWhole: Int,
                      val currentPart: Int,
                      val maxDecimalValue: Int)
