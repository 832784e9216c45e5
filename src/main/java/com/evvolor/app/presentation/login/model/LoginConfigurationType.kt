/*
 * Numbers the three login types and looks them up by number, defaulting to Basic.
 */
package com.evvolor.app.presentation.login.model

/**
 * Available types of Login Configuration
 */
enum class LoginConfigurationType(val type: Int) {
    Basic(1),
    Verification(2),
    SSO(3);

    companion object {
        operator fun get(type: Int) = values().find { it.type == type } ?: Basic
    }
}
