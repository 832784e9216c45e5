/*
 * Holds the DeviceConfigs built by its Builder in a map keyed by type id; get throws
 * IllegalArgumentException naming the id when no entry exists.
 */
package com.meldalio.bluecandy.api.gatt.config

/***
 * Maps device TypeIds to their [DeviceConfig].
 */
class DeviceConfigSet private constructor(
    private val mappings: Map<String, DeviceConfig>,
) {

    fun get(typeId: String) = requireNotNull(mappings[typeId]) {
        "Can't find DeviceConfig for\nTypeId: $typeId\nAdd it to the mappings of DeviceConfigSet."
    }

    class Builder() {
        private val mappings = mutableMapOf<String, DeviceConfig>()

        fun build() = DeviceConfigSet(mappings)
        fun deviceConfig(block: DeviceConfig.Builder.() -> Unit) {
            val builder = DeviceConfig.Builder()
            block(builder)
            builder.build().forEach {
                // A type id that is already mapped, from any earlier block, throws here; entries
                // from the same block that came before it stay added.
                require(!mappings.contains(it.typeId)) { "TypeId: ${it.typeId} already added." }
                mappings[it.typeId] = it
            }
        }

        inline fun extend(block: Builder.() -> Unit) = apply(block)
    }
}
