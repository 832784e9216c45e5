package com.ixtaren.internal.api.types

/**
 * Which visits the app is told about, as the server configures it.
 */
class NotificationConfig(
    val triggers: List<TriggerConfig> = emptyList(),
    private val notifyOnExit: Boolean = false,
    private val notifyAtHome: Boolean = false,
    private val notifyAtWork: Boolean = false
) {
    fun shouldNotifyOnExit() = notifyOnExit

    fun shouldNotifyAtHome() = notifyAtHome

    fun shouldNotifyAtWork() = notifyAtWork

    class TriggerConfig(
        val categoryIds: List<String>?,
        val chainIds: List<String>?,
        val venueIds: List<String>?,
        val minConfidence: String?
    )
}
