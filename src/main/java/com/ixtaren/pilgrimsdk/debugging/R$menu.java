/*
 * Holds the identifier of the single debug activity menu resource.
 */
package com.ixtaren.pilgrimsdk.debugging;

public final class R$menu {

    public static final int menu_activity_pilgrim_debug = 2131689477;
}
