package app.util.tasks

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Waits for the task off the main thread; a failed or cancelled task gives null instead of
 * throwing.
 */
fun <T> Task<T>.safe(): T? =
    try {
        Tasks.await(this)
    } catch (e: Exception) {
        null
    }
