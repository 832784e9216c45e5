/*
 * Keeps one data converter per value type: a converter set registers its converters by being
 * handed this object as the receiver through include, and get later looks them up by their Kotlin
 * class.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import com.meldalio.bluecandy.api.BluetoothException
import java.util.HashMap
import kotlin.reflect.KClass

internal class DefaultDataConverterFactory : DataConverterFactory, DataConverterReceiver {

    private val dataConverters = HashMap<KClass<*>, DataConverter<*>>()

    fun include(dataConverterSet: DataConverterSet) {
        dataConverterSet.create(this)
    }

    override fun <TValue : Any> add(
        type: KClass<TValue>,
        dataConverter: DataConverter<TValue>,
    ) {
        // A second registration for the same class throws, so the converter added first stays in
        // place.
        if (dataConverters.containsKey(type)) {
            throw IllegalArgumentException("DataConverter for type $type was already added.")
        }

        dataConverters[type] = dataConverter
    }

    override fun <TValue : Any> get(valueType: KClass<TValue>): DataConverter<TValue> {
        @Suppress("UNCHECKED_CAST")
        return dataConverters[valueType] as DataConverter<TValue>?
            ?: throw BluetoothException("No dataConverter found for type $valueType")
    }
}
