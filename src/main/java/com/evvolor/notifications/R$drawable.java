/*
 * Holds two fixed integer ids that reference drawable resources.
 */
package com.evvolor.notifications;

public final class R$drawable {

    public static final int ic_stat_check = 2131231617;
    public static final int ic_stat_close = 2131231618;
}
