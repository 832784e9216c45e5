/*
 * Holds one profile row: its editable text, an image resource (0 by default), an action, an id and
 * a status.
 */
package com.evvolor.app.profile.model

import com.evvolor.app.profile.adapter.ProfileAdapter

data class ProfileData(
    var text: String,
    val imageRes: Int = 0,
    val action: ProfileAdapter.ProfileTypes,
    val id: ProfileRowId,
    val status: ProfileRowStatus = ProfileRowStatus.Editable,
)
