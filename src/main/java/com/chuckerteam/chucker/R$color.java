/*
 * Android resource id constants for Chucker's status colours. Code refers to the colours through
 * these fields instead of the raw numbers.
 */
package com.chuckerteam.chucker;

public final class R$color {
    public static final int chucker_status_300 = 2131099744;
    public static final int chucker_status_400 = 2131099745;
    public static final int chucker_status_500 = 2131099746;
    public static final int chucker_status_default = 2131099747;
    public static final int chucker_status_error = 2131099748;
    public static final int chucker_status_requested = 2131099749;
}
