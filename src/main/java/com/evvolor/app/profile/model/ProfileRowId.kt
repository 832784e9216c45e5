/*
 * Identifies each profile row: header, full name, email, phone, password.
 */
package com.evvolor.app.profile.model

enum class ProfileRowId {
    HEADER,
    FULL_NAME,
    EMAIL,
    PHONE,
    PASSWORD
}
