/*
 * Holds the resource identifier of the context_menu menu resource.
 */
package com.bellato.smsconfirmationview;

public final class R$menu {

    public static final int context_menu = 2131689476;
}
