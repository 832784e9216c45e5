/*
 * Turns a dictionary string whose passages are marked with '*' into styled text. parseText looks
 * the key up, buildAttributedTextList rewrites each pair of markers into color tags, wraps each
 * tagged passage in the delimiter and splits on it, and each piece then goes through TextParser
 * with a bold typeface span before the pieces are joined. If any step throws, the plain dictionary
 * text is returned instead.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.meal

import android.text.TextUtils

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModel

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorApplication
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.textParsing.TextParser
import com.evvolor.core.utils.CustomTypefaceSpan

class FoodieDisclaimerViewModel : ViewModel() {

    private val delimiter = "SPLIT_DELIMITER"

    fun parseText(key: String): CharSequence {
        val formattedString = Dictionary.get(key)

        // Any exception here, including one from the non-null assertion on the context, leads to
        // the unstyled text being returned.
        try {
            val builtText =
                buildAttributedTextList(formattedString).map {
                    TextParser.parse(
                        it,
                        CustomTypefaceSpan(
                            ResourcesCompat.getFont(
                                Core.instance.context!!,
                                R.font.bold
                            )
                        )
                    )
                }.toTypedArray()
            return TextUtils.concat(*builtText)
        } catch (ex: Exception) {
            return formattedString
        }
    }

    private fun buildAttributedTextList(attributedText: String): List<String> {
        return addDelimiters(
            addColorAttributes(
                attributedText,
                toHex(
                    ResourcesCompat.getColor(
                        EvvolorApplication.resourses,
                        R.color.neutral_2,
                        null
                    )
                )
            )
        ).split(delimiter).filter { it.isNotEmpty() }
    }

    // Turns each pair of '*' markers into an opening "*C(color)" and a closing "*C"
    private fun addColorAttributes(attributedString: String, hexColor: String): String {
        // Markers alternate, so the first '*' opens and the next closes, e.g. 'a *b* c' becomes 'a
        // *C(hex)b*C c'. With an odd count of '*', the last one stays an opening tag.
        var isOpen = true

        return """\*"""

            .toRegex()

            .replace(attributedString) {
                if (isOpen) {
                    isOpen = false
                    "*C($hexColor)"
                } else {
                    isOpen = true
                    "*C"
                }
            }
    }

    // Surrounds every colored section with the delimiter so it can be split out
    private fun addDelimiters(attributedString: String): String {
        // The lazy match pairs each opening *C with the nearest following *C. For 'a *C(hex)b*C
        // c', the delimiter goes on both sides of '*C(hex)b*C', and the split gives three pieces.
        // '.' does not match a line break, so a passage that spans lines is not wrapped.
        return """(\*C.*?\*C)""".toRegex()
            .replace(attributedString, delimiter + "$1" + delimiter)
    }

    private fun toHex(color: Int): String {
        // An opaque color such as 0xFF112233 becomes '#ff112233'.
        return "#${Integer.toHexString(color)}"
    }

}
