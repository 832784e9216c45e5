/*
 * Declares font families, every one set to the platform default, and the single shared typography
 * instance.
 */
package unnamed

import androidx.compose.ui.text.font.FontFamily

private val lightFont = FontFamily.Default
private val regularFont = FontFamily.Default
val mediumFont = FontFamily.Default
val semiboldFont = FontFamily.Default
val boldFont = FontFamily.Default

val appTypography = CustomTypography()
