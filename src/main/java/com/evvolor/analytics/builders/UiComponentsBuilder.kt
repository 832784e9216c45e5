package com.evvolor.analytics.builders

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic
import com.evvolor.analytics.segment.AppSegment

@Suppress("unused")
class UiComponentsBuilder() : AppAnalytic {

    /**
     * Holds the segmentValue from setEventName; it stays at its initial value until that is
     * called.
     */
    private var _eventName: String = ""
    override val eventName: String
        get() {
            return _eventName
        }

    private val properties = Properties()

    override val extraProperties: Properties
        get() {
            return properties
        }

    fun setEventName(eventName: UiComponentEventName) {
        _eventName = eventName.segmentValue
    }

    /**
     * Returns the builder so calls can be chained; a repeated key replaces the earlier value.
     */
    fun addProperty(key: String, value: Any?): UiComponentsBuilder {
        properties.put(key, value)
        return this
    }

    /**
     * The default screenName is read from AppSegment at each call, not when the builder is
     * created.
     */
    fun sendReport(screenName: String? = AppSegment.getInstance().screenName, token: ArrayList<String>? = null) {
        AppSegment.getInstance().sendReport(this, screenName, token)
    }
}
