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

    fun setEventName(event: UiComponentEventName) {
        _eventName = event.segmentValue
    }

    /**
     * Returns the builder so calls can be chained; a repeated key replaces the earlier value.
     */
    fun addProperty(key: String, value: Any?): UiComponentsBuilder {
        properties.put(key, value)
        return this
    }

    /**
     * The default pageName is read from AppSegment at each call, not when the builder is
     * created. The tag list goes by any of the names callers give it.
     */
    fun sendReport(
        pageName: String? = AppSegment.getInstance().screenName,
        tag: ArrayList<String>? = null,
        tags: ArrayList<String>? = tag,
        segmentTag: ArrayList<String>? = tags,
        list: ArrayList<String>? = segmentTag,
        adapterTag: ArrayList<String>? = list
    ) {
        AppSegment.getInstance().sendReport(this, pageName, adapterTag)
    }
}
