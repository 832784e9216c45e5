/*
 * Holds one computed notification occurrence: its name, its trigger time in epoch millis, a
 * readable date text and the JSON payloads that will go into the alarm.
 */
package com.evvolor.notifications.model

import org.json.JSONObject

/**
 * Equality and hashCode cover all six fields. The three JSONObject fields are compared and hashed
 * by their JSON text.
 */
class Schedule(
    val name: String,
    val scheduleTime: Long,
    val date: String,
    val content: JSONObject?,
    val notificationInfo: JSONObject,
    private var extra: JSONObject? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Schedule) return false

        if (name != other.name) return false
        if (scheduleTime != other.scheduleTime) return false
        if (date != other.date) return false
        // A null JSON field matches only another null, because the safe call turns both sides of
        // the text comparison into null.
        if (content?.toString() != other.content?.toString()) return false
        if (notificationInfo.toString() != other.notificationInfo.toString()) return false
        // extra is private, but other.extra can still be read here because Kotlin checks private
        // access per class, not per instance.
        if (extra?.toString() != other.extra?.toString()) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + scheduleTime.hashCode()
        result = 31 * result + date.hashCode()
        // Null JSON fields hash to 0, which keeps hashCode consistent with equals treating two
        // nulls as equal.
        result = 31 * result + (content?.toString()?.hashCode() ?: 0)
        result = 31 * result + notificationInfo.toString().hashCode()
        result = 31 * result + (extra?.toString()?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Schedule(name=$name, scheduleTime=$scheduleTime, date=$date, content=$content, notificationInfo=$notificationInfo, extra=$extra)"
    }
}
