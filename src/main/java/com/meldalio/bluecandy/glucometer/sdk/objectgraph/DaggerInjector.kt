/*
 * Holds a lazily built BlueCandyComponent: the first call creates it with a CoreModule around the
 * given context, later calls reuse it and ignore their context, and every call republishes its
 * time-sync component to Injector.INSTANCE.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph

import android.content.Context
import com.meldalio.bluecandy.android.objectgraph.Injector

class DaggerInjector {

    companion object {

        var blueCandyComponent: BlueCandyComponent? = null

        fun buildComponent(context: Context): BlueCandyComponent? {
            if (blueCandyComponent == null) {
                blueCandyComponent = DaggerBlueCandyComponent.builder().apply {
                    coreModule(CoreModule(context))
                }.build()
            }

            Injector.INSTANCE.timeSyncComponent = checkNotNull(blueCandyComponent).getTimeSyncComponent()

            return blueCandyComponent
        }
    }
}
