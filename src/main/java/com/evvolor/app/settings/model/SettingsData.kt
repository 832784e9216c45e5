/*
 * Holds one settings row: its label, optional image, action type and identifier.
 */
package com.evvolor.app.settings.model

import com.evvolor.app.settings.adapter.SettingsAdapter

data class SettingsData(
    var text: String,
    val imageRes: Int = 0,
    val action: SettingsAdapter.SettingsTypes,
    val id: SettingsRowId,
)
