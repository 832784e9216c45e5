package evvolor.com.widgets

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet

/**
 * An edit text that drops characters of the Unicode "other symbol" category (emoji, pictographs)
 * as they are typed or pasted.
 */
open class NonOtherSymbolEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.editTextStyle
) : EvvolorEditText(context, attrs, defStyle) {

    init {
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            var i = start
            while (i < end) {
                val codePoint = Character.codePointAt(source, i)
                if (Character.getType(codePoint) != Character.OTHER_SYMBOL.toInt()) kept.appendCodePoint(codePoint)
                i += Character.charCount(codePoint)
            }
            if (kept.length == end - start) null else kept
        }
    }
}
