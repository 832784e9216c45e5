/*
 * Maps the SmsConfirmationView attribute set. The array lists the attribute resource identifiers,
 * and each index constant gives the position of one attribute within that array. Code reading
 * styled attributes passes the array to obtainStyledAttributes, then reads each value from the
 * returned TypedArray at the matching index.
 */
package com.bellato.smsconfirmationview;

public final class R$styleable {

    public static final int SmsConfirmationView_scv_codeLength = 0;
    public static final int SmsConfirmationView_scv_pasteEnabled = 1;
    public static final int SmsConfirmationView_scv_showCursor = 2;
    public static final int SmsConfirmationView_scv_smsDetectionMode = 3;
    public static final int SmsConfirmationView_scv_symbolBackgroundColor = 4;
    public static final int SmsConfirmationView_scv_symbolBorderActiveColor = 5;
    public static final int SmsConfirmationView_scv_symbolBorderColor = 6;
    public static final int SmsConfirmationView_scv_symbolBorderCornerRadius = 7;
    public static final int SmsConfirmationView_scv_symbolBorderWidth = 8;
    public static final int SmsConfirmationView_scv_symbolHeight = 9;
    public static final int SmsConfirmationView_scv_symbolTextColor = 10;
    public static final int SmsConfirmationView_scv_symbolTextFont = 11;
    public static final int SmsConfirmationView_scv_symbolTextSize = 12;
    public static final int SmsConfirmationView_scv_symbolWidth = 13;
    public static final int SmsConfirmationView_scv_symbolsSpacing = 14;
    /**
     * Fifteen entries, one for each index constant from 0 to 14; scv_smsDetectionMode is index 3,
     * so its value comes from the fourth entry. Reordering this array without renumbering the
     * constants would make the indices read the wrong attributes.
     */
    public static final int[] SmsConfirmationView = {
            2130969642, 2130969643, 2130969644, 2130969645, 2130969646,
            2130969647, 2130969648, 2130969649, 2130969650, 2130969651,
            2130969652, 2130969653, 2130969654, 2130969655, 2130969656
    };
}
