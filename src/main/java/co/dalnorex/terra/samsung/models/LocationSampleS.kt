/*
 * Holds one latitude and longitude position with its time; all three may be null.
 */
package co.dalnorex.terra.samsung.models

data class LocationSampleS(
        private var latitude: Double?,
        private var longitude: Double?,
        private var time: Long?
)
