/*
 * Returns the converter for a value class, typed to match that class.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import kotlin.reflect.KClass

interface DataConverterFactory {

    fun <TValue : Any> get(valueType: KClass<TValue>): DataConverter<TValue>

}
