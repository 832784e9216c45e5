package com.ixtaren.internal.util

/**
 * A value or the exception that kept it from being made.
 */
class Outcome<T>(val result: T?, val err: Exception?) {
    val isOk: Boolean
        get() = err == null

    fun isErr(): Boolean = err != null

    fun getOrNull(): T? = result
}
