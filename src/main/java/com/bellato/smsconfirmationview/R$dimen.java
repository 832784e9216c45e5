/*
 * Integer resource identifiers for the dimension values named for symbol views (height, width,
 * corner radius, stroke width, text size) and for the spacing between symbols.
 */
package com.bellato.smsconfirmationview;

public final class R$dimen {

    public static final int symbol_view_corner_radius = 2131166045;
    public static final int symbol_view_height = 2131166046;
    public static final int symbol_view_stroke_width = 2131166047;
    public static final int symbol_view_text_size = 2131166048;
    public static final int symbol_view_width = 2131166049;
    public static final int symbols_spacing = 2131166050;
}
