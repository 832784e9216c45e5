// Stand-in for androidx.compose.material:material's Text (no registry serves it at a version that fits
// compose 1.4.3): the string drawn by foundation's BasicText in the given style, colour and alignment.
package androidx.compose.material

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    style: TextStyle = TextStyle.Default
) {
    BasicText(text, modifier, style.merge(TextStyle(color = color, textAlign = textAlign)))
}
