/*
 * Two medication kinds, named in lowercase: oral and injection.
 */
package com.evvolor.medication.models

enum class MedicationType {
    oral,
    injection
}
