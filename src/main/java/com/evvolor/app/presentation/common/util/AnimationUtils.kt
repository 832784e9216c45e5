/*
 * Extension functions that animate a view's alpha or rotation through its property animator. The
 * fades also switch visibility with the show and hide helpers from AppUtils.
 */
package com.evvolor.app.presentation.common.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show

object AnimationUtils {

    /**
     * Fades the view in, by default over 500ms
     */
    fun View.fadeIn(duration: Long = 500) {
        show()
        // The view is made transparent after show, so it never flashes at full opacity. Clearing
        // the listener removes a hide listener that fadeOut may have left, which would otherwise
        // hide the view again when the fade-in ends.
        alpha = 0f
        animate().alpha(1f).setDuration(duration).setListener(null)
    }

    fun View.fadeOut(duration: Long) {
        alpha = 1f
        animate().alpha(0f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // hide runs only when the fade ends, so the view stays visible while its alpha
                // falls.
                hide()
            }
        })
    }

    fun View.rotate(degrees: Float) {
        // Rotates to an absolute angle, not by an offset, using the animator's default duration.
        animate().rotation(degrees)
    }

}
