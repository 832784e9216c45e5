/*
 * Three results of comparing two times: before, after or same.
 */
package com.evvolor.core.utils

enum class TimeComparison {
    before,
    after,
    same
}
