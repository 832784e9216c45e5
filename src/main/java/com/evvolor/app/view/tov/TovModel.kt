package com.evvolor.app.view.tov

/**
 * Null image, background or redirectTo leaves that part of the item unset.
 */
data class TovModel(val contentKey: String, val large: Boolean = false, val redirectTo: String? = null, val image: Int? = null, val background: Int? = null)
