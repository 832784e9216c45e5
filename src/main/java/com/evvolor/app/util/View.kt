package com.evvolor.app.util

import android.view.View

/**
 * Width of the display the view is shown on, in pixels.
 */
fun View.getScreenWidth(): Int = resources.displayMetrics.widthPixels
