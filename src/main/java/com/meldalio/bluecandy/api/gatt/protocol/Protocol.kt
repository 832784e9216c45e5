/*
 * Base class for typed access to one GATT service. A subclass is built with its service
 * definition, then init binds it to a GattAccess and a data converter factory. Init looks up the
 * service by the definition's UUID, checks compatibility, mirrors the access state into
 * Protocol.State and then calls onStart. The protected getters resolve characteristics and
 * descriptors inside that service, so they work only after init has assigned it.
 */
package com.meldalio.bluecandy.api.gatt.protocol

import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.api.gatt.access.Descriptor
import com.meldalio.bluecandy.api.gatt.access.GattAccess
import com.meldalio.bluecandy.api.gatt.access.Service
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.specification.ServiceDefinition
import com.meldalio.bluecandy.api.gatt.specification.TypedCharacteristicSpecification
import com.meldalio.bluecandy.api.gatt.specification.TypedDescriptorSpecification
import com.meldalio.flowextension.mapStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A thin wrapper around Service that provides direct access to services and characteristics.
 */
public abstract class Protocol<TDefinition : ServiceDefinition>(
    private val definition: TDefinition,
) {
    /**
     * Makes init run once; it is set before any lookup, so an init that throws partway through
     * cannot be run again.
     */
    private var isInitialized: Boolean = false

    protected lateinit var dataConverterFactory: DataConverterFactory
        private set

    private lateinit var service: Service
    private lateinit var state: StateFlow<State>
    private lateinit var gattAccess: GattAccess
    private var instanceId: Int = -1

    /**
     * Initialize the Protocol.
     */
    @Suppress("MagicNumber")
    public open fun init(
        gattAccess: GattAccess,
        dataConverterFactory: DataConverterFactory,
    ) {
        check(isInitialized.not()) { "Already initialized. Can only be initialized once." }

        isInitialized = true
        this.gattAccess = gattAccess
        this.dataConverterFactory = dataConverterFactory

        service = gattAccess.get(definition.serviceSpecification.uuid)
        // Compatibility is checked against the instance id of the service that was found, before
        // state is mapped or onStart runs, so a failure here leaves state unassigned.
        definition.verifyCompatibility(gattAccess, service.id.instanceId)

        // Each GattAccess state maps to the Protocol state of the same name, and the when has to
        // cover every GattAccess state.
        state = gattAccess.state.mapStateFlow { state ->
            when (state) {
                GattAccess.State.Pending -> Protocol.State.Pending
                GattAccess.State.Ready -> Protocol.State.Ready
                GattAccess.State.Disconnected -> Protocol.State.Disconnected
            }
        }
        // Runs last, so subclass code sees gattAccess, the converter factory, service and state
        // all assigned.
        onStart()
    }

    protected open fun onStart() {}

    protected fun <TValue : Any> getCharacteristic(characteristic: TypedCharacteristicSpecification<TValue>): Characteristic {
        return service.get(characteristic.uuid)
    }

    protected fun <TValue : Any> getCharacteristicOrNull(characteristic: TypedCharacteristicSpecification<TValue>): Characteristic? {
        return service.getOrNull(characteristic.uuid)
    }

    /**
     * Finds the descriptor's characteristic in the service first, then finds the descriptor within
     * that characteristic.
     */
    protected fun <TValue : Any> getDescriptor(descriptor: TypedDescriptorSpecification<TValue>): Descriptor {
        return service.get(descriptor.characteristic.uuid).get(descriptor.uuid)
    }

    /**
     * Defines protocol states.
     */
    @SuppressWarnings("MagicNumber")
    public enum class State {
        /**
         * Protocol waits for connection.
         */
        Pending,

        /**
         * Protocol is ready to communicate with device.
         */
        Ready,

        /**
         * Device is disconnected.
         */
        Disconnected,
    }
}
