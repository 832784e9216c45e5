/*
 * Callable that, when invoked, appends the given user state as a note to a log entry.
 */
package app.visit.notify

import com.ixtaren.internal.pilgrim.LastKnownUserState
import com.ixtaren.pilgrim.PilgrimLogEntry

class UserStateNoteAction(
    private val logEntry: PilgrimLogEntry,
    private val userState: LastKnownUserState
) : (() -> Unit) {
    override fun invoke() {
        logEntry.addNote("  user state -> ${userState.state}")
    }
}
