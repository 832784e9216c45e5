/*
 * Contract for producing a client implementation of a given API interface.
 */
package com.evvolor.app.data.nutrition.api

interface FoodLibraryApiManager {
    fun <T> get(apiInterface: Class<T>): T
}
