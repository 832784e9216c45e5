/*
 * Groups converter registrations: create stores the receiver and then calls onCreate, where
 * subclasses call add or get; both forward to that receiver and fail if create has not run.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import kotlin.reflect.KClass

abstract class DataConverterSet {

    private lateinit var receiver: DataConverterReceiver

    fun create(receiver: DataConverterReceiver) {
        this.receiver = receiver
        onCreate()
    }

    protected abstract fun onCreate()

    protected fun <TValue: Any> add(type: KClass<TValue>, dataConverter: DataConverter<TValue>) {
        receiver.add(type, dataConverter)
    }

    protected fun <TValue: Any> get(valueType: KClass<TValue>): DataConverter<TValue> {
        return receiver.get(valueType)
    }
}
