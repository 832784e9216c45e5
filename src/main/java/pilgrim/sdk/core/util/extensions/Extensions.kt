package pilgrim.sdk.core.util.extensions

import app.sdk.model.LocationTrailPoint
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.ixtaren.internal.data.db.tables.ActivityTransitionTable
import com.ixtaren.internal.data.db.tables.LocationTable
import com.ixtaren.internal.util.Outcome
import pilgrim.sdk.core.data.db.StopRegionStore
import java.util.concurrent.TimeUnit

/** A location stored in the last 10 minutes makes a new request needless. */
fun LocationTrailPoint?.isTooRecent(): Boolean =
    this != null && System.currentTimeMillis() - location.time < TimeUnit.MINUTES.toMillis(10)

/** Waits for the task (off the main thread) and keeps its value or its failure. */
fun <T> Task<T>.toResult(): Outcome<T> =
    try {
        Outcome(Tasks.await(this), null)
    } catch (e: Exception) {
        Outcome(null, e)
    }

/** The trail is the stored locations and motion transitions; they go once they were sent. */
fun StopRegionStore.clearTrails() {
    table(LocationTable::class.java).deleteAll()
    table(ActivityTransitionTable::class.java).deleteAll()
}
