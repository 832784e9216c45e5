/*
 * When App Startup runs this initializer, it constructs WeightFeatures, and it lists
 * CoreInitializer as a dependency so that initializer runs first.
 */
package com.evvolor.weightlib

import android.content.Context
import androidx.startup.Initializer
import com.evvolor.core.CoreInitializer

class WeightInitializer: Initializer<Unit> {

    override fun create(context: Context) {
        WeightFeatures()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(CoreInitializer::class.java)
    }
}
