/*
 * A converter factory that also takes registrations, so get can return what add stored.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import kotlin.reflect.KClass

interface DataConverterReceiver : DataConverterFactory  {

    fun <TValue: Any> add(type: KClass<TValue>, dataConverter: DataConverter<TValue>)

}
