/*
 * Contract for a timer started with an action to run on finish and cancelled by stop.
 */
package com.meldalio.async.rx

interface Timer {
    fun start(finishAction: () -> Unit)
    fun stop()
}
