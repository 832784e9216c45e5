/*
 * Runs at app startup through AndroidX App Startup, after CoreInitializer has run, and registers
 * the BGM login listener; it returns no value.
 */
package com.evvolor.bgm

import android.content.Context
import androidx.startup.Initializer
import com.evvolor.core.CoreInitializer

class BgmInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        BgmFeatures.registerLoginListener()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(CoreInitializer::class.java)
    }
}
