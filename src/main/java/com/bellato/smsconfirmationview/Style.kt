/*
 * Holds the immutable look of the symbol cells, with sizes in pixels. The extension setters
 * replace the view's style with a copy that changes one field. Assigning style goes through
 * setStyle, so the cells redraw at once.
 */
package com.bellato.smsconfirmationview

import android.graphics.Typeface
import androidx.annotation.ColorInt

/**
 * How the symbol cells of a SmsConfirmationView look; sizes in pixels.
 */
data class Style(
    val symbolWidth: Int,
    val symbolHeight: Int,
    @ColorInt val symbolBackgroundColor: Int,
    @ColorInt val symbolBorderColor: Int,
    @ColorInt val symbolBorderActiveColor: Int,
    val symbolBorderWidth: Int,
    val symbolBorderCornerRadius: Float,
    @ColorInt val symbolTextColor: Int,
    val symbolTextSize: Float,
    val symbolTextFont: Typeface?,
    val symbolsSpacing: Int,
    val showCursor: Boolean
)

fun SmsConfirmationView.setSymbolWidth(width: Int) {
    style = style.copy(symbolWidth = width)
}

fun SmsConfirmationView.setSymbolHeight(height: Int) {
    style = style.copy(symbolHeight = height)
}

fun SmsConfirmationView.setSymbolBorderColor(@ColorInt color: Int) {
    style = style.copy(symbolBorderColor = color)
}
