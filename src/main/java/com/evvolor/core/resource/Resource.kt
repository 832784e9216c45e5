/*
 * Holds an optional payload together with a Status and an optional message, so callers can tell a
 * result apart from a failure or a load still in progress. The companion factories set the status,
 * and only error takes a message.
 */
package com.evvolor.core.resource

class Resource<T> constructor(val status: Status, val data: T? = null, val message: String? = null) {

    companion object {
        fun <T>success(data: T?): Resource<T> = Resource(status = Status.SUCCESS, data = data)

        fun <T>error(msg: String, data: T? = null): Resource<T> = Resource(status = Status.ERROR, data = data, message = msg)

        fun <T>loading(data: T? = null): Resource<T> = Resource(status = Status.LOADING, data = data)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Resource<*>) return false

        if (status != other.status) return false
        if (data != other.data) return false
        if (message != other.message) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, with null counting as 0, so equal
     * resources always hash alike.
     */
    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Resource(status=$status, data=$data, message=$message)"
    }
}
