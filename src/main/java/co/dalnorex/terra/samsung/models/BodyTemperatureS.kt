/*
 * Holds one body temperature reading and its millisecond timestamp; either may be null.
 */
package co.dalnorex.terra.samsung.models

data class BodyTemperatureS(
        private val timestampInMilli: Long?,
        private val temperature: Double?
)
