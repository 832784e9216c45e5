/*
 * An open exception type with a message and an optional cause.
 */
package com.meldalio.bluecandy.android.scanning

open class ChannelCongestedException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
