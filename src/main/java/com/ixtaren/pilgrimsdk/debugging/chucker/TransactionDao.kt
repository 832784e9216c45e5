package com.ixtaren.pilgrimsdk.debugging.chucker

/**
 * One row of the HTTP inspector's transactions table, as exported with the debug logs.
 */
data class TransactionDao(
    val id: Long,
    val requestDate: Long,
    val responseDate: Long,
    val tookMs: String?,
    val protocol: String?,
    val method: String?,
    val host: String?,
    val path: String?,
    val scheme: String?,
    val responseCode: Long,
    val requestPayloadSize: String?,
    val responsePayloadSize: String?,
    val error: String?,
    val isSsl: Boolean,
    val status: Int,
    val url: String?,
    val queryParams: String?,
    val tlsVersion: Long,
    val cipherSuite: String?,
    val requestPayload: String?,
    val responsePayload: String?,
    val isResponseImage: Boolean
)
