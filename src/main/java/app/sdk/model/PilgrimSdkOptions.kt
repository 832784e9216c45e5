/*
 * Holds the SDK's configuration as an immutable data class that callers assemble through the
 * nested fluent Builder. Each Builder setter changes one private field and returns the same
 * Builder. build() copies the current field values into a new options object. The Builder's field
 * initializers run first and then its init block, which turns on debug logging at DEBUG level. The
 * copy constructor then overwrites every field from an existing options object. loadUserInfo
 * prefers user info held in memory and otherwise falls back to JSON stored in shared preferences.
 */
package app.sdk.model

import android.app.PendingIntent
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimExceptionHandler
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.PilgrimUserInfo
import com.google.gson.reflect.TypeToken

/**
 * To build a [PilgrimSdkOptions] instance. Use the [PilgrimSdkOptions.Builder] class.
 */
data class PilgrimSdkOptions(
    val logLevel: LogLevel,
    val isDebugLoggingEnabled: Boolean,
    val exceptionHandler: PilgrimExceptionHandler,
    val notificationHandler: PilgrimNotificationHandler,
    private val userInfo: PilgrimUserInfo?,
    @StringRes val foregroundNotificationText: Int,
    @DrawableRes val foregroundNotificationIcon: Int,
    val isForegroundServiceEnabled: Boolean,
    val foregroundNotificationTarget: PendingIntent?,
    val foregroundNotificationChannelId: String,
    @StringRes val foregroundNotificationTitle: Int,
    val liveConsoleEventsEnabled: Boolean,
    val allowAdIdTracking: Boolean
) {
    /**
     * Returns the userInfo passed in at build time when it is non-null. Otherwise it reads the
     * string under "pilgrimsdk_user_info", where a null or empty value gives null. Any other
     * string is parsed into a PilgrimUserInfo by Fson.
     */
    fun loadUserInfo(sdkPreferences: PilgrimPreferences): PilgrimUserInfo? {
        return userInfo
            ?: sdkPreferences.sharedPreferences().getString("pilgrimsdk_user_info", "")?.let {
                if (it.isEmpty()) null else Fson.fromJson<PilgrimUserInfo>(it, TypeToken.get(PilgrimUserInfo::class.java))
            }
    }

    /**
     * listener() and crashReporter return the same objects as notificationHandler and
     * exceptionHandler and add no behavior of their own.
     */
    fun listener() = notificationHandler

    val crashReporter: PilgrimExceptionHandler
        get() = exceptionHandler

    /**
     * The Builder's default exception handler, which discards every throwable it receives.
     */
    class NoOpExceptionHandler : PilgrimExceptionHandler {
        override fun logException(throwable: Throwable) {

        }
    }

    /**
     * The Builder's default notification handler, which ignores every visit notification.
     */
    class DefaultNotificationHandler : PilgrimNotificationHandler() {
        override fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification) {

        }
    }

    /**
     * Collects option values in mutable private fields. A Builder can be reused: each build() call
     * takes a snapshot of its state at that moment.
     */
    class Builder() {


        private var logLevel: LogLevel = LogLevel.INFO
        private var isDebugLoggingEnabled = false
        private var exceptionHandler: PilgrimExceptionHandler = NoOpExceptionHandler()
        private var notificationHandler: PilgrimNotificationHandler = DefaultNotificationHandler()

        private var userInfo: PilgrimUserInfo? = null

        /**
         * A zero resource ID, an empty channel ID and a null target mean no foreground
         * notification has been set. setForegroundNotification is the only setter that fills these
         * in.
         */
        @DrawableRes private var foregroundNotificationIcon = 0
        @StringRes private var foregroundNotificationText: Int = 0
        private var isForegroundServiceEnabled: Boolean = false
        private var foregroundNotificationTarget: PendingIntent? = null
        private var foregroundNotificationChannelId: String = ""
        @StringRes private var foregroundNotificationTitle: Int = 0
        private var liveConsoleEventsEnabled: Boolean = false
        /**
         * Ad ID tracking is on unless disableAdIdTracking is called or a copied source has it off.
         */
        private var allowAdIdTracking = true

        /**
         * Runs after the field initializers above, so a new Builder starts at DEBUG with debug
         * logging true, not at INFO and false.
         */
        init {
            isDebugLoggingEnabled = true
            logLevel = LogLevel.DEBUG
        }

        /**
         * Delegating to this() first runs the initializers and the init block, and every field is
         * then replaced from source. As a result, building without further changes yields an
         * options object equal to source. The private userInfo is readable here because Builder is
         * nested in the class.
         */
        constructor(source: PilgrimSdkOptions)  : this() {
            logLevel = source.logLevel
            isDebugLoggingEnabled = source.isDebugLoggingEnabled
            exceptionHandler = source.exceptionHandler
            notificationHandler = source.notificationHandler
            userInfo = source.userInfo
            foregroundNotificationIcon = source.foregroundNotificationIcon
            foregroundNotificationText = source.foregroundNotificationText
            isForegroundServiceEnabled = source.isForegroundServiceEnabled
            foregroundNotificationTarget = source.foregroundNotificationTarget
            foregroundNotificationChannelId = source.foregroundNotificationChannelId
            foregroundNotificationTitle = source.foregroundNotificationTitle
            liveConsoleEventsEnabled = source.liveConsoleEventsEnabled
            allowAdIdTracking = source.allowAdIdTracking
        }

        /**
         * Disables advertising ID tracking.
         */
        fun disableAdIdTracking(): Builder {
            this.allowAdIdTracking = false
            return this
        }

        /**
         * Disables the SDK's foreground service.
         */
        fun disableForegroundService(): Builder {
            // Only the flag is cleared; any notification channel, text, title, icon and target set
            // earlier stay in place and still reach build(). A later setForegroundNotification
            // call turns the service back on.
            this.isForegroundServiceEnabled = false
            return this
        }

        /**
         * Set SDK's [logLevel].
         */
        fun setLogLevel(logLevel: LogLevel): Builder {
            this.logLevel = logLevel

            return this
        }

        /**
         * Enables or disables SDK's debug logging.
         */
        fun setDebugLoggingEnabled(debugLoggingEnabled: Boolean): Builder {
            this.isDebugLoggingEnabled = debugLoggingEnabled

            return this
        }

        /**
         * Sets the [PilgrimExceptionHandler] used by the SDK.
         */
        fun setExceptionHandler(exceptionHandler: PilgrimExceptionHandler): Builder {
            this.exceptionHandler = exceptionHandler

            return this
        }

        /**
         * NotificationHandler for customizing the notifications created by SDK.
         */
        fun setNotificationHandler(handler: PilgrimNotificationHandler): Builder {
            this.notificationHandler = handler

            return this
        }

        /**
         * Passes user information directly to SDK.
         */
        fun setUserInfo(userInfo: PilgrimUserInfo?): Builder {
            this.userInfo = userInfo

            return this
        }

        // Only takes effect when the app is debuggable
        fun setLiveConsoleEventsEnabled(context: Context, value: Boolean): Builder {
            // The infix `and` binds tighter than `!=`, so this reads as (flag bits != 0) && value.
            // In a release build without FLAG_DEBUGGABLE the result is false even when value is
            // true.
            liveConsoleEventsEnabled = ApplicationInfo.FLAG_DEBUGGABLE and context.applicationInfo.flags != 0 && value
            return this
        }

        /**
         * set a notification that represents the foreground service for SDK
         *
         * @param channelId     notification channel id
         * @param text          notification's text message
         * @param title         notification's title
         * @param iconId        notification's icon
         * @param notificationTarget Pending Intent that starts when user clicks on notification
         */
        fun setForegroundNotification(
            channelId: String,
            @StringRes text: Int,
            @StringRes title: Int,
            @DrawableRes iconId: Int,
            notificationTarget: PendingIntent
        ): Builder {
            this.foregroundNotificationChannelId = channelId
            // Setting a notification also enables the foreground service, so a single call is
            // enough to configure both.
            this.isForegroundServiceEnabled = true
            this.foregroundNotificationText = text
            this.foregroundNotificationIcon = iconId
            foregroundNotificationTarget = notificationTarget
            foregroundNotificationTitle = title
            return this
        }

        fun build(): PilgrimSdkOptions {
            return PilgrimSdkOptions(
                logLevel,
                isDebugLoggingEnabled,
                exceptionHandler,
                notificationHandler,
                userInfo,
                foregroundNotificationText,
                foregroundNotificationIcon,
                isForegroundServiceEnabled,
                foregroundNotificationTarget,
                foregroundNotificationChannelId,
                foregroundNotificationTitle,
                liveConsoleEventsEnabled,
                allowAdIdTracking)
        }
    }

    companion object {
        /**
         * Built once from a fresh Builder, so it carries the init-block values: DEBUG level and
         * debug logging on, foreground service off, ad ID tracking on, and the no-op handlers.
         * Because it is a var, callers can replace it.
         */
        var defaultOptions = Builder().build()
    }
}
