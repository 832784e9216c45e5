/*
 * Forwards onResult and onScaleFailed to a BasicScaleCallback and leaves the other ScaleCallback
 * events abstract for subclasses; ScaleControllerWrapper extends it to dismiss its progress UI
 * around each forwarded call.
 */
package com.evvolor.digitalscale;

import androidx.annotation.NonNull;

import com.evvolor.iscale.BasicScaleCallback;
import com.evvolor.iscale.ScaleCallback;
import com.evvolor.iscale.ScaleResult;

/**
 * ScaleCallback that forwards results and failures to a BasicScaleCallback
 */

public abstract class ScaleCallbackWrapper implements ScaleCallback {

    private final BasicScaleCallback delegate;

    public ScaleCallbackWrapper(@NonNull BasicScaleCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(@NonNull ScaleResult result) {
        delegate.onResult(result);
    }

    @Override
    public void onScaleFailed() {
        delegate.onScaleFailed();
    }
}
