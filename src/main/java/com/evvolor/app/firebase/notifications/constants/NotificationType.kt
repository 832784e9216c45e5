/*
 * Lists the notification kinds with the integer codes carried in payloads, and chooses per kind
 * the intent a tap opens. Most kinds use the splash-screen default from NotificationIntentBuilder.
 * PERMISSION uses Utils.getInstalledAppDetailsActivityIntent, and NEW_APP_VERSION opens this
 * package's store listing.
 */
package com.evvolor.app.firebase.notifications.constants

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.evvolor.core.utils.Utils

enum class NotificationType(val value: Int) : NotificationIntentBuilder {
    BADGE(0),
    WEIGHT(1),
    NORMAL(2),
    PERMISSION(3) {
        override fun buildIntent(context: Context, bundle: Bundle): Intent {
            return Utils.getInstalledAppDetailsActivityIntent(context)
        }
    },
    NEW_APP_VERSION(4) {
        override fun buildIntent(context: Context, bundle: Bundle): Intent {
            val viewIntent = Intent(
                Intent.ACTION_VIEW,
                getPlayStoreURL(context.packageName)
            )
            // setPackage restricts the VIEW intent to the Play Store app. If that app is not
            // installed, no activity will match the intent.
            viewIntent.setPackage("com.android.vending")
            return viewIntent
        }
    },
    TRACKING_FOR_SUCCESS(5),
    CDC_LESSON(6),
    MEALS(7),
    CHALLENGE(8),
    SUCCESS_METER(9),
    LEADERBOARD(10),
    COMPETITION(11),
    BGM(12),
    MEDICATION(13),
    /**
     * The codes have gaps, for example 14, 18 and 19, and parse maps such values to NORMAL.
     */
    STOOL(15),
    DOSAGE(16),
    CGM(17),
    QUESTIONNAIRE(20),
    ACHIEVEMENT(100),
    EDUCATIONAL_JOURNEY(110);

    companion object {
        // Unknown values fall back to NORMAL
        @JvmStatic
        fun parse(value: Int): NotificationType {
            // A linear scan over all entries. Codes are unique, so the first match is the only
            // one; for example, parse(17) returns CGM.
            for (type in values()) {
                if (type.value == value) {
                    return type
                }
            }
            return NORMAL
        }

        private const val googlePlayStoreURL =
            "https://play.google.com/store/apps/details?id="

        private fun getPlayStoreURL(appPackageName: String): Uri {
            return Uri.parse(googlePlayStoreURL + appPackageName)
        }
    }
}
