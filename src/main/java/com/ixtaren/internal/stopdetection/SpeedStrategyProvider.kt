package com.ixtaren.internal.stopdetection

import android.content.Context
import com.ixtaren.internal.pilgrim.PilgrimPreferences

object SpeedStrategyProvider {
    /** The strategy with the state left by the previous location. */
    fun strategy(context: Context): BaseSpeedStrategy = EmaSpeedStrategy(PilgrimPreferences(context))
}
