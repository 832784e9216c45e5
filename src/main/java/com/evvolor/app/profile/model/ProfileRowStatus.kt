/*
 * Marks whether a profile row can be edited; rows default to Editable.
 */
package com.evvolor.app.profile.model

enum class ProfileRowStatus {
    Editable,
    NotEditable,
}
