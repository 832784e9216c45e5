/*
 * Stateless View scroll listener whose callback ignores every event; POBManager sets it after
 * showing a balloon.
 */
package com.evvolor.app.hp.pob

import android.view.View

object NoOpScrollChangeListener : View.OnScrollChangeListener {
    override fun onScrollChange(
        view: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Do nothing
    }
}
