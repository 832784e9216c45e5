/*
 * Opens a lesson page in WebActivity against the local backend and checks that the authorization
 * header travels with the load. It then drives the page's WebViewClient with one link of each
 * kind: a phone link, a mail link, a PDF, a URL that gets the user's id appended, another lesson
 * page and the finishing link.
 */
package com.evvolor.app.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import backend.Backend
import com.evvolor.app.R
import com.evvolor.app.presentation.login.started
import com.evvolor.app.webview.action.WebViewAction
import com.evvolor.app.webview.action.WebViewActionListener
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    /**
     * A main-frame GET with a gesture and no headers; only the URL changes between the calls
     * below.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aLessonPageLoadsWithTheHeadersAndItsLinksAct() {
        val base = useBackend()
        val user = logIn()
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The listener answers WebViewAction.Lessons for any input, so the broadcast checked for
        // the second lesson link carries that action.
        WebActivity.openWebPage(home, "Lesson", base + "pages/lesson1", "Lessons Webpage", hashMapOf("authorization" to "bearer t1"),
            actionListener = WebViewActionListener { WebViewAction.Lessons })
        val web = Robolectric.buildActivity(WebActivity::class.java, started(home)).setup().get()
        val webView = web.findViewById<WebView>(R.id.contentWebView)
        val view = shadowOf(webView)
        assertEquals(base + "pages/lesson1", view.lastLoadedUrl)
        // Robolectric's WebView has no network: fetch what it was asked to load, with the headers it was given
        (URL(view.lastLoadedUrl).openConnection() as HttpURLConnection).apply { view.lastAdditionalHttpHeaders.forEach(::setRequestProperty) }.inputStream.close()
        assertEquals("bearer t1", Backend.calls.last { it.path == "/pages/lesson1" }.headers["authorization"])

        val client = view.webViewClient
        // Each call hands one URL to the client and pops the next started activity, so it returns
        // null when the link started none and never returns an earlier activity again.
        fun open(url: String): Intent? { client.shouldOverrideUrlLoading(webView, request(url)); return shadowOf(web).nextStartedActivity }
        assertEquals(Intent.ACTION_DIAL to "tel:123", open("tel:123")!!.let { it.action to it.dataString })
        // Mail links come as a chooser, with the mailto intent held in its EXTRA_INTENT.
        assertEquals("mailto:a@b.c", open("mailto:a@b.c")!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        assertEquals(Intent.ACTION_VIEW to base + "pages/a.pdf", open(base + "pages/a.pdf")!!.let { it.action to it.dataString })
        open("https://evvolor.dalnovia.test/s?id=4")
        // The user's id is added as a uid parameter after the existing query, and the WebView
        // loads the resulting URL.
        assertEquals("https://evvolor.dalnovia.test/s?id=4&uid=${user.userId}", view.lastLoadedUrl)
        open(base + "pages/lesson2")
        assertEquals(base + "pages/lesson2", shadowOf(app).broadcastIntents.last { it.action == WebViewAction.Lessons.action }.getStringExtra("URL"))
        open("mfs://finish-lesson")
        assertTrue(web.isFinishing)
    }
}
