package app.sdk.core.jobs.util

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.WorkRequest

/**
 * Settings every SDK job shares: jobs that talk to the server wait for a network.
 */
object WorkDefaults {
    @JvmStatic
    fun <B : WorkRequest.Builder<B, *>> configureRequest(builder: B): B =
        builder.setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())

    @JvmStatic
    fun configureData(builder: Data.Builder, scheduledAt: Long, version: Int): Data.Builder =
        builder.putLong("pilgrim_job_scheduled_at", scheduledAt).putInt("pilgrim_job_version", version)
}
