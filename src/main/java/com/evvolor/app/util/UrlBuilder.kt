package com.evvolor.app.util

import java.net.URLEncoder

/**
 * Builds a URL (or only its query) from a base and parameters; a null value leaves its parameter out.
 */
class UrlBuilder(private val base: String = "") {
    private val params = mutableListOf<Pair<String, String>>()

    fun addParam(key: String, value: Any?): UrlBuilder {
        value?.let { params.add(key to it.toString()) }
        return this
    }

    fun createParams(): String =
        params.joinToString("&") { (k, v) -> "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}" }

    fun build(): String = concatenateParamsToUrl(base, createParams())

    companion object {
        fun concatenateParamsToUrl(url: String, params: String?): String =
            if (params.isNullOrEmpty()) url else url + (if (url.contains('?')) "&" else "?") + params
    }
}
