/*
 * Holds one More-menu row: its text, icon resource and row kind.
 */
package com.evvolor.app.more.model

import com.evvolor.app.more.adapter.MoreAdapter

data class MoreData(val textKey: String, val imageRes: Int, val action: MoreAdapter.MoreTypes)
