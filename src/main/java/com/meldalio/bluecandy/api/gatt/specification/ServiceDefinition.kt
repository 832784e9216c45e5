package com.meldalio.bluecandy.api.gatt.specification

import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.api.gatt.access.Descriptor
import com.meldalio.bluecandy.api.gatt.access.GattAccess
import com.meldalio.bluecandy.api.gatt.access.Service

/**
 * Abstraction to collect requirements of what the [Service] should look like.
 * Subclasses can use [requires] or [optional] and the subclass itself.
 *
 * For example:
 * ```
 * object HeartRateServiceDefinition : ServiceDefinition(HeartRate) {
 *     val bodySensorLocation by optional(HeartRate.BodySensorLocation)
 *     val control by requires(HeartRate.Control)
 *     val heartRateMeasurement by requires(HeartRate.Measurement)
 * }
 * ```
 */
abstract class ServiceDefinition(val serviceSpecification: ServiceSpecification) {

    /**
     * Filled by requires and optional while subclass properties initialize. Declaration order is
     * the order in which characteristics are verified.
     */
    private val _characteristics = mutableListOf<ExpectedCharacteristic<*>>()
    val characteristics: List<ExpectedCharacteristic<*>>
        get() = _characteristics

    /**
     * The delegated property yields the specification itself. Verification throws unless the
     * characteristic and all its declared descriptors are present.
     */
    protected fun <TCharacteristic : CharacteristicSpecification> requires(
        characteristic: TCharacteristic
    ): DelegatedReadOnlyProperty<TCharacteristic> {
        // The name is captured now, during subclass initialization, and reused in every later
        // error message.
        val requiredCharacteristic = RequiredCharacteristic(characteristic, this.toString())
        _characteristics.add(requiredCharacteristic)

        return DelegatedReadOnlyProperty(characteristic)
    }

    /**
     * Unlike requires, the property yields the wrapper rather than the specification. A missing
     * characteristic passes, but a present one must still have all its descriptors.
     */
    protected fun <TCharacteristic : CharacteristicSpecification> optional(
        characteristic: TCharacteristic
    ): DelegatedReadOnlyProperty<OptionalCharacteristic<TCharacteristic>> {
        val optionalCharacteristic = OptionalCharacteristic(characteristic, this.toString())
        _characteristics.add(optionalCharacteristic)

        return DelegatedReadOnlyProperty(optionalCharacteristic)
    }

    /**
     * Check if the automatically generated [gattAccess] from a connected peripheral
     * fulfills the requirements of this [ServiceDefinition].
     *
     * @param gattAccess The collection of services and characteristics that were explored on a connected peripheral
     */
    fun verifyCompatibility(gattAccess: GattAccess, instanceId: Int) {
        // instanceId separates several instances of the same service UUID on one peripheral.
        val service = Service.Id(serviceSpecification.uuid, instanceId)
        val available = gattAccess.getOrNull(service) ?: throw ServiceDefinitionException(
            "Service that is required by ServiceDefinition is not present in GattAccess.\n" +
                "service id: $service\n" +
                "ServiceDefinition: " + this
        )

        // Stops at the first characteristic that throws; the remaining ones are not checked.
        characteristics.forEach { expectedCharacteristic ->
            expectedCharacteristic.verifyCompatibility(available)
        }
    }

    @Suppress("UNCHECKED_CAST")
    abstract class ExpectedCharacteristic<TCharacteristic : CharacteristicSpecification>(
        val characteristic: TCharacteristic,
        protected val serviceDefinitionName: String
    ) {
        @Throws(ServiceDefinitionException::class)
        abstract fun verifyCompatibility(service: Service)

        @Throws(ServiceDefinitionException::class)
        protected fun verifyDescriptorsPresent(
            availableCharacteristic: Characteristic,
        ) {
            // Every declared descriptor must be present, whatever its Requirement.
            characteristic.descriptors.forEach { specification ->
                val descriptor = Descriptor.Id(availableCharacteristic.id, specification.uuid)
                availableCharacteristic.getOrNull(descriptor) ?: throw ServiceDefinitionException(
                    "Descriptor that is required by ServiceDefinition is not present in GattAccess.\n" +
                        "descriptor id: $descriptor\n" +
                        getServiceDefinitionMessage(serviceDefinitionName)
                )
            }
        }
    }

    /**
     * Used to mark a [CharacteristicSpecification] as required.
     * [verifyCompatibility] will throw an exception if this characteristic is missing in the given [GattAccess].
     */
    class RequiredCharacteristic<TCharacteristic : CharacteristicSpecification>(
        characteristic: TCharacteristic,
        serviceDefinitionName: String
    ) : ExpectedCharacteristic<TCharacteristic>(characteristic,serviceDefinitionName) {

        @Throws(ServiceDefinitionException::class)
        override fun verifyCompatibility(service: Service) {
            // The characteristic is matched by UUID alone within the service.
            val availableCharacteristic = service.getOrNull(characteristic.uuid) ?: throw ServiceDefinitionException(
                "Characteristic that is required by ServiceDefinition is not present in GattAccess.\n" +
                    "characteristic UUID: ${characteristic.uuid}\n" +
                    getServiceDefinitionMessage(serviceDefinitionName)
            )
            this.verifyDescriptorsPresent(availableCharacteristic)
        }

    }

    /**
     * Used to mark a [CharacteristicSpecification] as optional.
     * [verifyCompatibility] only checks the descriptors of this characteristic if it is present.
     */
    class OptionalCharacteristic<TCharacteristic : CharacteristicSpecification>(
        characteristic: TCharacteristic,
        serviceDefinitionName: String
    ) : ExpectedCharacteristic<TCharacteristic>(characteristic, serviceDefinitionName) {

        @Throws(ServiceDefinitionException::class)
        override fun verifyCompatibility(service: Service) {
            val availableCharacteristic = service.getOrNull(characteristic.uuid) ?: return
            this.verifyDescriptorsPresent(availableCharacteristic)
        }
    }

    companion object {
        /**
         * Shared by characteristic and descriptor errors, so both end with the same
         * ServiceDefinition line.
         */
        fun getServiceDefinitionMessage(serviceDefinitionName: String): String {
            return "ServiceDefinition: $serviceDefinitionName"
        }
    }
}
