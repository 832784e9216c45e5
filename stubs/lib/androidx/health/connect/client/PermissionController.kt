// Stand-in for androidx.health.connect:connect-client (not served): granted permissions are kept in process;
// the request contract asks through an intent and takes the granted set from its result.
package androidx.health.connect.client

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

interface PermissionController {
    suspend fun getGrantedPermissions(): Set<String>

    object Granted : PermissionController {
        val permissions = mutableSetOf<String>()
        override suspend fun getGrantedPermissions(): Set<String> = permissions.toSet()
    }

    companion object {
        const val ACTION_REQUEST_PERMISSIONS = "androidx.health.ACTION_REQUEST_PERMISSIONS"
        const val EXTRA_PERMISSIONS = "androidx.health.EXTRA_PERMISSIONS"

        @JvmStatic
        fun createRequestPermissionResultContract(): ActivityResultContract<Set<String>, Set<String>> =
            object : ActivityResultContract<Set<String>, Set<String>>() {
                override fun createIntent(context: Context, input: Set<String>): Intent =
                    Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, input.toTypedArray())

                override fun parseResult(resultCode: Int, intent: Intent?): Set<String> {
                    val granted = intent?.getStringArrayExtra(EXTRA_PERMISSIONS)?.toSet() ?: emptySet()
                    Granted.permissions.addAll(granted)
                    return granted
                }
            }
    }
}
