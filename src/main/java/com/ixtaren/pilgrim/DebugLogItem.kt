package com.ixtaren.pilgrim

/**
 * One row of the SDK's debug log as the debug screen shows it.
 */
class DebugLogItem(
    val timestamp: Long,
    val level: LogLevel,
    val notes: String?,
    val motion: String?,
    val trigger: String?,
    val location: String?
) {
    override fun toString(): String {
        val builder = StringBuilder("[").append(level).append("]\n")
        trigger?.let { builder.append("Trigger: ").append(it).append('\n') }
        motion?.let { builder.append("Motion: ").append(it).append('\n') }
        location?.let { builder.append("Location: ").append(it).append('\n') }
        notes?.let { builder.append(it).append('\n') }
        return builder.toString()
    }
}
