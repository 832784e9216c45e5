/*
 * Runs at app startup through the androidx startup library, after CoreInitializer as dependencies
 * requires, and prepares activity recognition. It first gives ActivityManager its notification
 * bundle. It then registers two SDKsLink handlers keyed by name: PILGRIM_INIT initializes the
 * Pilgrim manager with the startup context, and PLAN passes its argument to PlanCallback as a JSON
 * plan.
 */
package com.evvolor.activityrecognition

import android.content.Context
import android.util.Log

import androidx.startup.Initializer

import com.evvolor.activityrecognition.dailyActivity.api.PlanCallback
import com.evvolor.activityrecognition.pilgrim.PilgrimSdkManager
import com.evvolor.core.CoreInitializer
import com.evvolor.core.SDKsLink

import org.json.JSONObject

class ActivityRecognitionInitializer: Initializer<Unit> {

    companion object {}

    override fun create(context: Context) {
        initActivityManager(context)

        SDKsLink.getInstance().addSdkLink(object: SDKsLink.SimpleSDKLinkCallback("PILGRIM_INIT"){
            override fun handle(key: Any?): Any? {
                PilgrimSdkManager.getInstance().init(context)
                return super.handle(key)
            }
        })
        SDKsLink.getInstance().addSdkLink(object: SDKsLink.SimpleSDKLinkCallback("PLAN"){
            override fun handle(key: Any?): Any {
                // The cast throws ClassCastException for any key that is not a JSONObject,
                // including null.
                PlanCallback.setPlanToUser(key as JSONObject)
                return Unit
            }
        })
    }

    override fun dependencies() = listOf(CoreInitializer::class.java)

    private fun initActivityManager(context: Context) {
        // This is null when the package has no launcher activity; the bundle then stores no launch
        // intent.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        Log.d("ClarityApplication", "initActivityManager()")
        val bundle = ActivityNotificationBundle.Builder()
            .setTitle("Top_status_bar_activity_header")
            .setBody("Top_status_bar_activity")
            .setIntent(intent)
            .setIcon(R.drawable.app_icon_notification)
            .build()
        ActivityManager.getInstance().init(bundle)
    }
}
