/*
 * Pairs a numeric reading with its Instant; constructing one needs Android O (API 26) or later.
 */
package co.dalnorex.terra.models

import android.os.Build
import androidx.annotation.RequiresApi
import java.time.Instant

data class TerraData @RequiresApi(Build.VERSION_CODES.O) constructor(val value: Double, val timestamp: Instant)
