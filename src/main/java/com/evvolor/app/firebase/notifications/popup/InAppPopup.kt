package com.evvolor.app.firebase.notifications.popup

/**
 * This class handles the different types and kinds of popups that will appear as notifications
 */
class InAppPopup {
    /**
     * Educational is the only popup kind defined here.
     */
    enum class Type {
        Educational
    }
}
