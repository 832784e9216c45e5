/*
 * Adapts a Void?-taking callback into a no-argument function usable wherever () -> Unit is
 * expected.
 */
package com.evvolor.app.domains.activity

import com.evvolor.logger.Logger

class HandleLoadCallback(
    private val callback: ((Void?) -> Unit),
    private val model: HealthConnectConnectionViewModel
) : (() -> Unit) {
    override fun invoke() {
        // Null is the only value a Void? parameter can receive.
        callback(null)
        Logger.d(model.TAG + ":handleLoadHealthConnectInBg", "Invoke callback: After")
    }
}
