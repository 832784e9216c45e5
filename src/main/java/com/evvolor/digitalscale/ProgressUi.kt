package com.evvolor.digitalscale

/**
 * An API for displaying a loader to the user.
 */
public interface ProgressUi {
    /**
     * Method responsible for displaying a preloader ui
     */
    fun show()

    /**
     * Method responsible for dismissing a preloader ui
     */
    fun dismiss()
}
