package unnamed

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * One text size in one font family, in the weights the screens ask for.
 */
class TextSize(private val size: Float, private val font: FontFamily) {
    val medium get() = style(FontWeight.Medium)
    val semiBold get() = style(FontWeight.SemiBold)
    val bold get() = style(FontWeight.Bold)

    private fun style(weight: FontWeight) = TextStyle(fontSize = size.sp, fontFamily = font, fontWeight = weight)
}
