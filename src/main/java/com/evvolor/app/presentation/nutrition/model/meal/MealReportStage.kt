/*
 * Names the steps of reporting a meal. Each step can carry one Bundle of extras.
 */
package com.evvolor.app.presentation.nutrition.model.meal

import android.os.Bundle

enum class MealReportStage {
    ManualSearch,
    AddFoodItem,
    CameraScreen,
    CameraInitiated,
    SendingImage,
    MealBreakdown,
    MealBreakdownInEditMode,
    MealBreakdownError,
    EditFoodItem,
    EditSearchableFoodItem,
    Cancel,
    Done;

    private var _extras: Bundle? = null

    // Reading the extras consumes them.
    var extras: Bundle?
        get() {
            // Each constant is a single shared instance, so after any caller reads the extras,
            // every later read gets null until they are set again.
            val result =  _extras
            _extras = null
            return result
        }
        set(value) {
            _extras = value
        }
}
