/*
 * Declares the five statuses a medication measurement can take.
 */
package com.evvolor.app.api.response

class MedicationMeasurement {
    enum class Status {
        None,
        Taken,
        Skipped,
        Removed,
        Undefined
    }
}
