// Stand-in for androidx.health.connect:connect-client (not served): the read permission names of record types.
package androidx.health.connect.client.permission

import androidx.health.connect.client.records.Record
import kotlin.reflect.KClass

class HealthPermission private constructor() {
    companion object {
        @JvmStatic
        fun getReadPermission(recordType: KClass<out Record>): String =
            "android.permission.health.READ_" +
                recordType.java.simpleName.removeSuffix("Record").replace(Regex("([a-z])([A-Z])"), "$1_$2").uppercase()
    }
}
