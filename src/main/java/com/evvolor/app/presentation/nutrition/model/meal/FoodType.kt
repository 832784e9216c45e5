/*
 * Maps each food kind to its key. Common uses the key "Generic".
 */
package com.evvolor.app.presentation.nutrition.model.meal

enum class FoodType(val key: String){
    Brand("Brand"),
    Common("Generic")
}
