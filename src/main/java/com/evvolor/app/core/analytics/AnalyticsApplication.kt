/*
 * Ties analytics to the process lifecycle: onCreate sets up the AppSegment client and its
 * metadata, registers with ProcessLifecycleOwner and sends an install event once per install. Each
 * process resume sends an app-opened event with an icon launch type, and each process stop sends a
 * backgrounded event. Two companion flags carry state between these callbacks.
 * isAppStartedFromBackground is set on stop and cleared after the next resume, and tells the
 * opened event whether the app came back from the background. isAppOpenedReportSent lets
 * sendReportAppOpened send only once until the next stop.
 */
package com.evvolor.app.core.analytics

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.evvolor.analytics.models.MetaDataModel
import com.evvolor.analytics.models.applicationLifecycle.AppIconLaunchType
import com.evvolor.analytics.models.applicationLifecycle.ApplicationBackgroundedModel
import com.evvolor.analytics.models.applicationLifecycle.ApplicationInstalledModel
import com.evvolor.analytics.models.applicationLifecycle.ApplicationOpenedModel
import com.evvolor.analytics.segment.AppAnalytic
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.app.version.managers.VersionManager
import com.evvolor.core.UserEvvolor
import java.util.UUID

open class AnalyticsApplication : Application(), DefaultLifecycleObserver {

    override fun onCreate() {
        super<Application>.onCreate()

        // Segment is set up first because the metadata, lifecycle callbacks and install report
        // that follow all send through AppSegment.
        initSegment()
        initMetadata()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        checkIsAppInstalledFirstTime()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        initReportAppOpened()
        // Cleared only after initReportAppOpened has read it, so the opened event still sees true
        // after a return from the background.
        isAppStartedFromBackground = false
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        sendReportAppEntersBackground()
        isAppStartedFromBackground = true
        // Reopening the gate lets the next foreground period send its own app-opened event.
        isAppOpenedReportSent = false
    }

    private fun initSegment() {
        AppSegment.getInstance().initAnalytics(
            application = this,
            writeKey = "YOUR_SEGMENT_WRITE_KEY"
        )
    }

    fun initMetadata(userEvvolor: UserEvvolor = UserEvvolor.getInstance()){
        // userId is preferred; an empty one falls back to id, and an empty id leaves userId null.
        AppSegment.getInstance().setMetadata(
            MetaDataModel(
                userId = userEvvolor.userId?.ifEmpty { null }
                    ?: userEvvolor.id.ifEmpty { null },
                anonymousId = AnalyticsPreference(this).getAnonymousUserId(),
                sessionId = sessionId,
                accessCode = userEvvolor.accessCode,
                environment = "mfs",
                qa = userEvvolor.qa,
                indexName = "v2",
            )
        )
    }

    private fun checkIsAppInstalledFirstTime(){
        // isAppInstalledFirstTime clears its flag as it reads it, so this block runs once per
        // install and stored data. Versions are recorded after the install event is sent.
        if(AnalyticsPreference(this).isAppInstalledFirstTime()){
            sendReportAppInstalled()
            VersionManager.getInstance().setNewVersions()
        }
    }

    private fun sendReportAppInstalled(){
        val versionManager = VersionManager.getInstance()
        AppSegment.getInstance().sendReport(
            model = ApplicationInstalledModel(
                version = versionManager.getAppVersion(),
                build = versionManager.getAppBuild().toString()
            )
        )
    }

    private fun sendReportAppEntersBackground(){
        AppSegment.getInstance().sendReport(
            model = ApplicationBackgroundedModel(
            )
        )
    }

    private fun initReportAppOpened(){
        val appIconLaunchType = AppIconLaunchType()
        sendReportAppOpened(
            null,
            ApplicationOpenedModel(
                isFromBackground,appIconLaunchType
            )
        )
    }

    fun sendReportAppOpened(screenName: String?,openedModel: AppAnalytic){
        // A process resume or a notification launch in AnalyticsActivity, whichever comes first in
        // a foreground period, is the one reported.
        if(isAppOpenedReportSent)
            return

        AppSegment.getInstance().sendReport(openedModel,screenName)
        isAppOpenedReportSent = true
    }

    companion object {
        private var isAppStartedFromBackground = false

        /**
         * Made once when the companion is initialized, so every metadata update in one process
         * shares the same session id.
         */
        private val sessionId = UUID.randomUUID().toString()
        private var isAppOpenedReportSent = false

        private var _instance: AnalyticsApplication? = null

        val isFromBackground get(): Boolean { return isAppStartedFromBackground }

        fun getInstance(): AnalyticsApplication {
            if (_instance == null){
                _instance = AnalyticsApplication()
            }
            return _instance!!
        }
    }
}
