package com.evvolor.digitalscale

import com.evvolor.iscale.ConnectionState

/**
 * An interface of a factory which creates a [ProgressUi] for a given connection state.
 */
public interface ProgressUiFactory {
    /**
     * A factory method which returns a new ProgressUi object
     */
    fun createProgressUi(connectionState: ConnectionState): ProgressUi
}
