/*
 * Resource identifiers for colors named as background shades: green and orange, plus light
 * variants of green, grey, orange and red.
 */
package com.ixtaren.pilgrimsdk.debugging;

public final class R$color {

    public static final int bg_green = 2131099695;
    public static final int bg_light_green = 2131099697;
    public static final int bg_light_grey = 2131099698;
    public static final int bg_light_orange = 2131099699;
    public static final int bg_light_red = 2131099700;
    public static final int bg_orange = 2131099701;
}
