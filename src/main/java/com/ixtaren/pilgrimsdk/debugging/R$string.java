/*
 * Identifiers of string resources for the debugging screens: action labels, yes and no, and title,
 * message, hint and error texts grouped by shared prefixes.
 */
package com.ixtaren.pilgrimsdk.debugging;

public final class R$string {

    public static final int motion = 2131951878;
    public static final int no = 2131951944;
    public static final int pilgrim_action_filter = 2131951961;
    public static final int pilgrim_action_send = 2131951968;
    public static final int pilgrim_action_stop_tail = 2131951970;
    public static final int pilgrim_action_tail = 2131951971;
    /**
     * The create_departure pair and the enter_location group share prefixes, so each title,
     * message, hint and error text can be looked up alongside its siblings.
     */
    public static final int pilgrim_create_departure_message = 2131951972;
    public static final int pilgrim_create_departure_title = 2131951973;
    public static final int pilgrim_debug_info_title = 2131951974;
    public static final int pilgrim_enter_location_error = 2131951975;
    public static final int pilgrim_enter_location_hint = 2131951976;
    public static final int pilgrim_enter_location_message = 2131951977;
    public static final int pilgrim_enter_location_title = 2131951978;
    public static final int trigger = 2131952023;
    public static final int yes = 2131952028;
}
