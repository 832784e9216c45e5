/*
 * Holds the single identifier constant, paste, for this package's resources.
 */
package com.bellato.smsconfirmationview;

public final class R$id {

    public static final int paste = 2131363147;
}
