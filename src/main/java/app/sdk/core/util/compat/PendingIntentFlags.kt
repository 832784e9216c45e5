package app.sdk.core.util.compat

import android.app.PendingIntent
import android.os.Build
import pilgrim.sdk.core.data.db.StopRegionStore
import pilgrim.sdk.core.util.extensions.clearTrails

object PendingIntentFlags {
    /**
     * The SDK's pending intents get location and activity results filled in by the system, so
     * they are mutable where Android asks to say so (API 31+).
     */
    @JvmStatic
    fun withSdkFlags(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags or PendingIntent.FLAG_MUTABLE else flags

    /** Drops the trail that the pending intents' updates collected. */
    @JvmStatic
    fun clear(store: StopRegionStore) = store.clearTrails()
}
