/*
 * Three states a Resource can report: success, error or loading.
 */
package com.evvolor.core.resource

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
