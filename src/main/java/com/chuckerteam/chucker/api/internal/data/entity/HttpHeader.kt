/*
 * Holds one HTTP header as a name and value pair.
 */
package com.chuckerteam.chucker.api.internal.data.entity

/**
 * Data class equality treats headers with equal name and value as equal.
 */
public data class HttpHeader(
    val name: String,
    val value: String
)
