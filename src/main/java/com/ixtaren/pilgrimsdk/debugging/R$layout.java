/*
 * Identifiers of the two layout resources, one for an activity and one for a list item.
 */
package com.ixtaren.pilgrimsdk.debugging;

public final class R$layout {

    public static final int activity_pilgrim_sdk_debug = 2131558437;
    public static final int list_item_radar_log = 2131558710;
}
