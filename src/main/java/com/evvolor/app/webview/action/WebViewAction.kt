package com.evvolor.app.webview.action

/**
 * What a web page's navigation is reported as: WebActivity broadcasts [action] with the URL opened.
 */
enum class WebViewAction(val action: String) {
    Lessons("com.evvolor.app.webview.action.LESSONS");

    companion object {
        fun getByAction(action: String?): WebViewAction? = entries.firstOrNull { it.action == action }
    }
}
