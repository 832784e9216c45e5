package com.ixtaren.internal.api.types

/**
 * What woke the SDK up for a location, motion or wifi update.
 */
enum class BackgroundWakeupSource {
    FUSED_CONTINUOUS, PERIODIC_JOB_ONE_OFF, ACTIVITY_TRANSITION
}
