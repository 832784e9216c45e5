/*
 * Declares a listener with a connection success callback and a failure callback that carries an
 * integer code.
 */
package com.evvolor.activityrecognition

interface ActivityDetectedCallback {
    fun onConnected()
    fun onConnectionFailed(errorCode: Int)
}
