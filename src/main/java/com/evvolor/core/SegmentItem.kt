/*
 * Holds a key, an optional value and an optional list of tags.
 */
package com.evvolor.core

data class SegmentItem(
    val key: String,
    val value: String?,
    val tag: ArrayList<String>?
)
