/*
 * Dagger module that supplies the Context passed to its constructor to the graph.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph

import android.content.Context
import dagger.Module
import dagger.Provides

@Module
class CoreModule(private val context: Context) {

    @Provides
    fun providesContext(): Context = context
}
