/*
 * Classifies a link string into one of six kinds by its scheme prefix, its suffix or its host,
 * testing in a fixed order so the first matching test wins.
 */
package com.evvolor.app.webview

import java.net.URI

enum class UrlType {
    PHONE,
    EMAIL,
    SURVEY,
    PDF,
    FINISH_LESSON,
    OTHER;

    companion object {
        fun getUrlType(url: String): UrlType {
            return when {
                url.startsWith("tel:") -> PHONE
                url.startsWith("mailto:") -> EMAIL
                url.endsWith("pdf") -> PDF
                url.startsWith("mfs://finish-lesson") -> FINISH_LESSON
                isSurveyUrl(url) -> SURVEY
                else -> OTHER
            }
        }

        private fun isSurveyUrl(url: String): Boolean {
            val host = runCatching { URI(url).host }.getOrNull()?.lowercase() ?: return false
            val prefix = "evvolor.dalnovia."
            val rest = host.removePrefix(prefix)
            // Accepts exactly one label after the prefix: evvolor.dalnovia.abc passes, but
            // evvolor.dalnovia.a.b does not, and neither does a URL that cannot be parsed or has
            // no host.
            return host.startsWith(prefix) && rest.isNotEmpty() && !rest.contains('.')
        }
    }
}
