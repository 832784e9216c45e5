/*
 * Base class around an Android Bundle, built only by subclasses.
 */
package com.evvolor.core.utils

import android.os.Bundle

open class NotificationBundle protected constructor(val bundle :Bundle) {

    companion object{
        val DEFAULT_ICON = 0
    }

}
