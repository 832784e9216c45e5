package com.evvolor.analytics.models

import com.segment.analytics.Properties

internal class MetaDataModel(
    val userId: String?,
    val anonymousUserId: String?,
    val sessionId: String,
    val accessCode: String?,
    val brand: String,
    val isQA: Boolean?,
    val eventVersion: String
): Metadata {

    /**
     * Builds a new Properties on every access, so changes to the returned map never reach the
     * model. Nullable fields such as userId and isQA are passed to putValue even when null.
     */
    override val extraProperties: Properties
        get() {
            val props = Properties()

            props.putValue("user_id", userId)
            props.putValue("anonymous_user_id", anonymousUserId)
            props.putValue("session_id", sessionId)
            props.putValue("access_code", accessCode)
            props.putValue("brand", brand)
            props.putValue("is_qa", isQA)
            props.putValue("event_version", eventVersion)

            return props
        }
}
