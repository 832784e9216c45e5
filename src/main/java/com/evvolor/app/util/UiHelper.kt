/*
 * Draws a view onto a canvas backed by a new ARGB_8888 bitmap, sized to the view's measured size
 * unless given.
 */
package com.evvolor.app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import com.evvolor.logger.Logger

object UiHelper {

    fun getScreenShotFromView(
        v: View,
        width: Int = v.measuredWidth,
        height: Int = v.measuredHeight
    ): Bitmap? {
        var screenshot: Bitmap? = null
        try {
            screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(screenshot)
            v.draw(canvas)
        } catch (e: Exception) {
            // On any exception, such as createBitmap rejecting a zero width or height, the error
            // is logged instead of thrown.
            Logger.i("GFG", "Failed to capture screenshot because:" + e.message)
        }
        return screenshot
    }
}
