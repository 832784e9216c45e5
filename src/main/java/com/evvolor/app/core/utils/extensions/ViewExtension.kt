package com.evvolor.app.core.utils.extensions

import android.view.View

/** A shown view is hidden (gone) and a hidden one shown. */
fun View.toggleVisibility() {
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}
