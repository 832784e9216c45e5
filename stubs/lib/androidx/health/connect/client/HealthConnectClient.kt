// Stand-in for androidx.health.connect:connect-client (not served): the client's availability check and its
// permission controller, answering from the permissions granted in this process.
package androidx.health.connect.client

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

interface HealthConnectClient {
    val permissionController: PermissionController

    companion object {
        const val SDK_UNAVAILABLE = 1
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3
        private const val PROVIDER_PACKAGE = "com.google.android.apps.healthdata"

        @JvmStatic
        fun getSdkStatus(context: Context): Int {
            if (Build.VERSION.SDK_INT >= 34) return SDK_AVAILABLE
            return try {
                context.packageManager.getPackageInfo(PROVIDER_PACKAGE, 0)
                SDK_AVAILABLE
            } catch (e: PackageManager.NameNotFoundException) {
                SDK_UNAVAILABLE
            }
        }

        @JvmStatic
        fun getOrCreate(context: Context): HealthConnectClient {
            if (getSdkStatus(context) != SDK_AVAILABLE) throw IllegalStateException("Health Connect is not available")
            return object : HealthConnectClient {
                override val permissionController: PermissionController = PermissionController.Granted
            }
        }
    }
}
