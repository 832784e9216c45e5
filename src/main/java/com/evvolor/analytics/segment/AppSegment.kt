/*
 * Holds one process-wide Segment client and sends event reports through it, merging shared
 * metadata and a tag list into each model's properties. initAnalytics must run before sendReport,
 * because until then the client is null and reports are only logged. setMetadata and setTag store
 * defaults that later reports reuse. sendReport also remembers the screen name of screen events,
 * which becomes the default for later calls.
 */
package com.evvolor.analytics.segment

import android.content.Context
import com.segment.analytics.Analytics
import com.evvolor.analytics.extensions.removeNullValues
import com.evvolor.analytics.models.Metadata
import com.evvolor.analytics.models.screen.ScreenViewedModel
import com.evvolor.logger.Logger

class AppSegment private constructor() {

    companion object {

        @Volatile
        private var appSegmentInstance: AppSegment? = null

        fun getInstance(): AppSegment {
            // if instance is not initialized, then initialize
            // synchronized
            return appSegmentInstance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                appSegmentInstance ?: AppSegment().also { appSegmentInstance = it }
            }
        }

        @get:JvmName("instance")
        val instance: AppSegment
            get() = getInstance()
    }

    private val TAG = "AppSegment"

    private var _analytics: Analytics? = null
    val analytics: Analytics?
 get() = _analytics

    private var _screenName: String? = null
    var screenName: String?
        get() = _screenName
        set(value) {
            _screenName = value
        }

    private var metadata: Metadata? = null
    private var _tag: ArrayList<String>? = null

    fun initAnalytics(application: Context, writeKey: String) {
        // Create an analytics client with the given context and Segment write key.
        _analytics = Analytics.Builder(application, writeKey).build()
    }

    fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
    }

    fun setTag(tag: java.util.ArrayList<String>?) {
        this._tag = tag
    }

    fun sendReport(
            model: AppAnalytic,
            appScreenName: String? = _screenName,
            segmentTag: ArrayList<String>? = null
    ) {
        // This is null when setMetadata has not been called, and the screen name and model extras
        // below are then skipped.
        val metadataProperties = metadata?.extraProperties

        // Set screen name and add any other extra metadata properties
        metadataProperties?.apply {
            putValue("screen_name", appScreenName)
            // Model extras are written after screen_name, so a model key named screen_name
            // overrides it.
            model.extraMetadataProperties?.forEach {
                putValue(it.key, it.value)
            }

            // Remove all null metadata
            removeNullValues()
        }

        val reportProperties = model.extraProperties

        // Set reportTag - provided tag list takes precedence, if none provided then use default tag
        val tagList = segmentTag ?: _tag
        reportProperties.apply {
            putValue("tag", tagList?.toString())
            // Metadata is nested as one property under the key metadata rather than merged into
            // the top level.
            putValue("metadata", metadataProperties)
            removeNullValues()
        }

        // Send segment report
        when (model) {
            is ScreenViewedModel -> {
                // Only screen events update the remembered screen name, so tracked events keep
                // reporting the last viewed screen by default.
                this.screenName = appScreenName
                _analytics?.screen(model.eventName, reportProperties)
            }
            else -> {
                _analytics?.track(model.eventName, reportProperties)
            }
        }
        Logger.d(TAG, "ScreenName: $appScreenName, Report: ${model.eventName}, Properties: $reportProperties")
    }
}
