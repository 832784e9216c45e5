/*
 * Exposes the companion lookups of SensorReminderType as extension properties on ReminderType,
 * giving an empty list when a type has no entry; keyPrefix just returns prefixKey.
 */
@file:JvmName("SensorReminderTypeKt")

package com.evvolor.app.domains.cgm.models

import com.evvolor.app.domains.cgm.models.SensorReminderType.ReminderType

val ReminderType.flowStages: List<CgmFlowStages>
    get() {
        return SensorReminderType.mapFlowStage[this] ?: emptyList()
    }

val ReminderType.frequencyStages: List<SensorReminderModel.SensorReplacementFrequency>
    get() {
        return SensorReminderType.mapFrequencyStage[this] ?: emptyList()
    }

val ReminderType.keyPrefix: String
    get() {
        return prefixKey
    }
