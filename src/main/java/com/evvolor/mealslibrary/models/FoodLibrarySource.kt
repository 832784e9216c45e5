/*
 * Maps an integer source code to a food library, falling back to FatSecret for unknown codes.
 */
package com.evvolor.mealslibrary.models

enum class FoodLibrarySource(
    val source: Int
) {
    FatSecret(2),
    IsraeliGov(3),
    NutritionX(4);

    companion object {
        fun get(value: Int) : FoodLibrarySource {
            return values().find {
                it.source == value
            } ?: FatSecret
        }
    }
}
