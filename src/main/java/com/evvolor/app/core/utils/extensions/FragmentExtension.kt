/*
 * Drawable lookup for fragments, usable only while attached, because requireContext throws
 * otherwise.
 */
package com.evvolor.app.core.utils.extensions

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Fragment.getDrawable(resId: Int): Drawable? = ContextCompat.getDrawable(requireContext(), resId)
