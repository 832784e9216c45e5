/*
 * One legal list row: label, image resource, adapter action and identifier.
 */
package com.evvolor.app.legal.model

import com.evvolor.app.legal.adapter.LegalAdapter

data class LegalData(
    val text: String,
    val imageRes: Int,
    val action: LegalAdapter.LegalTypes,
    val id: LegalRowId
)
