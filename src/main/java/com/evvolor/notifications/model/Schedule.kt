package com.evvolor.notifications.model

import org.json.JSONObject

/**
 * Equality and hashCode cover all six fields. The three JSONObject fields use JSONObject's own
 * equals and hashCode.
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
        if (content != other.content) return false
        if (notificationInfo != other.notificationInfo) return false
        if (extra != other.extra) return false

        return true
    }

    /**
     * Mixes the same fields as equals, so equal schedules hash alike. A null content or extra adds
     * 0.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + scheduleTime.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + notificationInfo.hashCode()
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Schedule(name=$name, scheduleTime=$scheduleTime, date=$date, content=$content, notificationInfo=$notificationInfo, extra=$extra)"
    }
}
