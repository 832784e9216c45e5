/*
 * Carries sensor state, status and serial number together with glucose readings and device data,
 * which default to empty objects.
 */
package co.dalnorex.terra.fsl.models

import co.dalnorex.terra.backend.models.TerraDeviceData
import co.dalnorex.terra.backend.models.TerraGlucoseData

data class FSLSensorDetails (
    private val sensor_state: String,
    private val status: String,
    private var serial_number: String = "",
    private var data: TerraGlucoseData = TerraGlucoseData(),
    private var device_data: TerraDeviceData = TerraDeviceData(manufacturer = "Abbott")
)
