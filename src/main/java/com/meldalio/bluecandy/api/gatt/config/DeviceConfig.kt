/*
 * Describes how one device type is handled: a type id, a controller factory and a reconnect delay,
 * compared by value on all three. The nested Builder lets several type ids share one factory and
 * delay, producing one DeviceConfig per id.
 */
package com.meldalio.bluecandy.api.gatt.config

import com.meldalio.async.coroutine.Timespan
import com.meldalio.bluecandy.api.gatt.controller.DeviceControllerFactory

/***
 * Encapsulates one type of device and describes its controller strategy and
 * communication setup, such as reconnect behavior.
 */
class DeviceConfig(
    val typeId: String,
    val controllerFactory: DeviceControllerFactory,
    val reconnectDelay: Timespan,
) {
    class Builder {
        /**
         * Must be set before build when type ids were given; it is read inside the per-id lambda,
         * so an empty id set never touches it.
         */
        lateinit var deviceControllerFactory: DeviceControllerFactory
        private var typeIds = setOf<String>()
        var reconnectDelay: Timespan = Timespan.ZERO

        fun typeIds(vararg ids: String) {
            // Replaces any earlier ids, and duplicates collapse: ("a", "b", "a") gives two
            // configs.
            typeIds = ids.toSet()
        }

        fun build(): Set<DeviceConfig> = typeIds.map {
            DeviceConfig(it, deviceControllerFactory, reconnectDelay)
        }.toSet()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceConfig) return false

        if (typeId != other.typeId) return false
        if (controllerFactory != other.controllerFactory) return false
        if (reconnectDelay != other.reconnectDelay) return false

        return true
    }

    override fun hashCode(): Int {
        var result = typeId.hashCode()
        result = 31 * result + controllerFactory.hashCode()
        result = 31 * result + reconnectDelay.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeviceConfig(typeId=$typeId, controllerFactory=$controllerFactory, reconnectDelay=$reconnectDelay)"
    }
}
