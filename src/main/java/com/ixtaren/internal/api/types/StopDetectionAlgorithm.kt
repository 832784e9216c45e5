/*
 * Stop detection algorithms; EMA is the only one defined.
 */
package com.ixtaren.internal.api.types

enum class StopDetectionAlgorithm {
    EMA
}
