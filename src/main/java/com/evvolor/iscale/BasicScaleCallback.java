package com.evvolor.iscale;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to be implemented for callback handling after calling the scanner
 */

public interface BasicScaleCallback {
    /**
     * ScaleControllerWrapper dismisses its progress dialog before forwarding this result.
     */
    void onResult(@NotNull ScaleResult result);
    void onScaleFailed();
}
