/*
 * Single-method callback that receives one horizontal position as a float.
 */
package com.evvolor.app.graph.models

interface OnLowestPointLocationDetected {
    fun onXLocationLocated(x: Float)
}
