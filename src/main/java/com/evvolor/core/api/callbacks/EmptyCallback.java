/*
 * Discards results, keeping only GeneralCallback's logging and error printing.
 */
package com.evvolor.core.api.callbacks;

public class EmptyCallback<T> extends GeneralCallback<T> {
    @Override
    public void onResponse(T response) {
        //DO NOTHING
    }

    @Override
    public void failure(String message) {
        //DO NOTHING
    }
}
