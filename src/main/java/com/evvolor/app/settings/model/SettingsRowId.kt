/*
 * Identifies each row of the settings list apart from its label text.
 */
package com.evvolor.app.settings.model

enum class SettingsRowId {
    PROFILE,
    LANGUAGE,
    TEXT_SIZE,
    METRICS,
    METRICS_MAIN,
    METRICS_BG,
    LEGAL;
}
