/*
 * Shows terra_activity_layout and nothing more; TerraRegistration names this class as the start
 * intent when it opens the Terra connection.
 */
package com.evvolor.app.terra

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R

@StabilityInferred(parameters = 0)
class TerraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.terra_activity_layout)
    }
}
