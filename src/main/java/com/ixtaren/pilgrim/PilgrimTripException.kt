/*
 * An exception whose message is its reason's name, for example NetworkError.
 */
package com.ixtaren.pilgrim

class PilgrimTripException(val reason: Reason) : Exception(reason.name) {
    enum class Reason {
        NetworkError
    }
}
