/*
 * Checked exception that carries only a message, no cause.
 */
package com.evvolor.core.api;

public class CallNullPointerException extends Exception {

    public CallNullPointerException(String message) {
        super(message);
    }
}
