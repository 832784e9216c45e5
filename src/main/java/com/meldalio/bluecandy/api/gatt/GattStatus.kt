/*
 * Models the outcome of a GATT operation as a closed set of statuses, each carrying a readable
 * message. Each known outcome is a singleton object, and UnknownState covers any other numeric
 * code, so a `when` over GattStatus can be exhaustive.
 */
package com.meldalio.bluecandy.api.gatt

sealed class GattStatus(val message: String) {

    /**
     * Every status other than Success counts as a failure, including every UnknownState.
     */
    val failure: Boolean
        get() = this !is Success

    object Success : GattStatus("GATT operation completed successfully")
    object GattConnectionCongested : GattStatus("Remote device connection is congested.")
    object GattInsufficientAuthentication : GattStatus("Insufficient authentication for a given operation")
    object GattInsufficientEncryption : GattStatus("Insufficient encryption for a given operation")
    object GattInvalidAttributeLength : GattStatus("A write operation exceeds the maximum length of the attribute")
    object GattInvalidOffset : GattStatus("A read or write operation was requested with an invalid offset")
    object GattReadNotPermitted : GattStatus("GATT read operation is not permitted")
    object GattWriteNotPermitted : GattStatus("GATT write operation is not permitted")
    object GattRequestNotSupported : GattStatus("The given request is not supported")

    object GattConnectionTerminatedByPeerUser : GattStatus("Connection terminate by peer user")
    object GattConnectionTerminatedByLocalHost : GattStatus("Connection terminate by local host")
    object GattConnectionTimeout : GattStatus("Connection timeout")

    // internal errors
    object GattError : GattStatus("Gatt Error 133")
    object GattInternalError : GattStatus("Gatt Internal Error 129")
    /**
     * Covers codes with no named object, and its default message embeds the code. For example,
     * code 8 ends with "Status code: 8". As a data class, two instances with equal code and msg
     * compare equal.
     */
    data class UnknownState(
        val code: Int,
        val msg: String = "GATT operation failed, errors unknown. Status code: $code"
    ) : GattStatus(msg)
}
