/*
 * Bundles TerraData samples with a last-updated Instant; samples is a var, so it can be replaced
 * after construction.
 */
package co.dalnorex.terra.models

import android.os.Build
import androidx.annotation.RequiresApi
import java.time.Instant

data class Update @RequiresApi(Build.VERSION_CODES.O) constructor(
    val lastUpdated: Instant,
    var samples: List<TerraData>
)
