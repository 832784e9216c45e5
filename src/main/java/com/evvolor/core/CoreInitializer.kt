package com.evvolor.core

import android.content.Context
import android.content.pm.PackageManager
import androidx.startup.Initializer
import com.evvolor.logger.Logger

/**
 * Must copy the next metaData inside AndroidManifest to init [com.evvolor.core.Core]
 * `<meta-data android:name="com.evvolor.app_type" android:value="@integer/app_type" />`
 * `<meta-data android:name="com.evvolor.env" android:value="@string/env" />`
 * `<meta-data android:name="com.evvolor.base_url" android:value="@string/base_url" />`
 * *Optional*
 * `<meta-data android:name="com.evvolor.aws_brand_name" android:value="@string/brand_name" />`
 */
class CoreInitializer : Initializer<Unit> {
    /**
     * Runs at app start through androidx.startup. With no dependencies, its order among other
     * initializers is not fixed.
     */
    override fun create(context: Context) {
        val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

        val metaData = ai.metaData
        // Bundle.getInt returns 0 when app_type is absent.
        val appType = metaData.getInt("com.evvolor.app_type")
        val baseUrl = metaData.getString("com.evvolor.base_url")
        // A missing env gives null, which getByName maps to PRODUCTION.
        val env = metaData.getString("com.evvolor.env")
        val environment = Environment.getByName(env)
        // Optional. Defaults to "evvolor" when the entry is absent.
        val awsBrandName =  metaData.getString("com.evvolor.aws_brand_name", "evvolor")

        Core.getInstance().initialize(context, appType, baseUrl, environment, awsBrandName)
        Logger.d("CoreInitializer", "init $appType, $baseUrl, env: $env, awsBrandName: $awsBrandName")
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
