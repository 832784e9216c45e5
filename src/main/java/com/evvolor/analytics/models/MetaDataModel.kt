package com.evvolor.analytics.models

import com.segment.analytics.Properties

internal class MetaDataModel(
    val userId: String?,
    val anonymousId: String?,
    val sessionId: String,
    val accessCode: String?,
    val environment: String,
    val qa: Boolean?,
    val indexName: String
): Metadata {

    /**
     * Builds a new Properties on every access, so changes to the returned map never reach the
     * model. Nullable fields such as userId and qa are passed to putValue even when null.
     */
    override val extraProperties: Properties
        get() {
            val props = Properties()

            props.putValue("user_id", userId)
            props.putValue("anonymous_user_id", anonymousId)
            props.putValue("session_id", sessionId)
            props.putValue("access_code", accessCode)
            props.putValue("brand", environment)
            props.putValue("is_qa", qa)
            props.putValue("event_version", indexName)

            return props
        }
}
