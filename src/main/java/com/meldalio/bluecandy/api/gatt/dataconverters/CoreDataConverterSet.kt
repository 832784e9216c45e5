/*
 * Registers the five built-in converters, one per value type, into the receiver handed to create;
 * each add goes straight to that receiver.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

class CoreDataConverterSet : DataConverterSet() {

    override fun onCreate() {
        add(String::class, StringDataConverter())
        add(ByteArray::class, ByteArrayDataConverter())
        add(UnspecifiedValue::class, UnspecifiedDataConverter())
        add(DateTime::class, DateTimeDataConverter())
        add(ClientCharacteristicConfigurationValue::class, ClientCharacteristicConfigurationDataConverter())
    }
}
