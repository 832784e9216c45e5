/*
 * Lists serving unit keys, each with a full and short spelling.
 */
package com.evvolor.app.presentation.nutrition.model.meal

enum class ServingEnum(val key: String) {
    GRAMS("grams"),
    GRAMS_SHORT("g"),
    OUNCES("ounces"),
    OUNCES_SHORT("oz")
}
