/*
 * Pairs a search query with its results, which may be null.
 */
package com.evvolor.app.presentation.common.model

data class SearchBarResult(val query: String, val results: List<Any>?)
