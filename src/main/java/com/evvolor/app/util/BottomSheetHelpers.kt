package com.evvolor.app.util

/**
 * Result fits in i chars including ellipse: ("abcdefgh", 5) gives "ab...".
 */
fun ellipsize(input: String, i: Int, ellipse: String = "..."): String {
    return if (input.length > i && input.length >= ellipse.length && i > ellipse.length) {
        input.substring(
            0,
            i - ellipse.length
        ) + ellipse
    } else input
}

@JvmName("ellipsizeText")
fun String.ellipsize(i: Int, ellipse: String = "..."): String = ellipsize(this, i, ellipse)
