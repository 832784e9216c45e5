/*
 * Shows a web page inside a screen with a WebView. openWebPage reports a screen event and packs
 * the title, URL, headers, extra URL data and an action name into the launch Intent. onCreate
 * unpacks these into fields, and initializeWebView loads the URL. Every link the page follows
 * passes through CustomWebViewClient, which sends phone, mail and PDF links to other apps, closes
 * the screen on the finish-lesson link, and reloads other links in place. CustomWebChromeClient
 * keeps the page's file chooser callback in a field, and the activity-result launcher answers it
 * once the picker returns.
 */
package com.evvolor.app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.UrlBuilder
import com.evvolor.app.webview.action.WebViewAction
import com.evvolor.app.webview.action.WebViewActionListener
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logger.Logger

class WebActivity :
    EvvolorActivity(com.abbott.adc.freestyle.mfs.us.R.layout.activity_web_page_settings) {
    companion object {
        /**
         * Extras are added only when given, and the listener adds only its action string, so the
         * listener object itself never reaches the activity.
         */
        fun openWebPage(
            context: Context,
            title: String? = null,
            url: String,
            segment: String,
            params: HashMap<String, String>? = null,
            appendUrlData: String? = null,
            actionListener: WebViewActionListener? = null,
        ) {
            Segment.reportScreen(segment, arrayOf(Pair.create("page_name", title ?: "")))
            val intent = Intent(context, WebActivity::class.java).apply {
                title?.let { putExtra("TITLE_SCREEN", it) }
                putExtra("URL", url)
                if (params != null) putExtra("HEADERS", params)
                appendUrlData?.let { putExtra("EXTRA_URL_DATA", it) }
                actionListener?.let { putExtra("WEB_VIEW_ACTION", it.action.action) }
            }
            context.startActivity(intent)
        }
    }

    private var url: String? = null
    private var headers: HashMap<String, String>? = null
    /**
     * Query data appended only to URLs on the same host as the initial URL; see loadUrl.
     */
    private var extraParams: String? = null
    private var webViewAction: WebViewAction? = null
    /**
     * Pending callback from the page's file chooser, answered by fileChooserResultLauncher.
     */
    private var fileChooserValueCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Set up as a field initializer because an activity-result launcher must be registered before
     * the activity is started.
     */
    private val fileChooserResultLauncher =
        createFileChooserResultLauncher()

    override val TAG = "WebActivity"

    override fun getScreenName(): Nothing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = intent.getStringExtra("URL")
        headers = intent.getSerializableExtra("HEADERS") as? HashMap<String, String>
        extraParams = intent.getStringExtra("EXTRA_URL_DATA")
        // When this resolves to null, navigations to OTHER links send no broadcast.
        webViewAction = WebViewAction.getByAction(intent.getStringExtra("WEB_VIEW_ACTION"))

        initializeViews()
        initializeWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView() {
        // With no URL extra, nothing is loaded and the general error dialog is shown instead.
        val webView = if (url != null) {
            loadUrl(url!!)
            findViewById<WebView>(R.id.contentWebView).apply {
                settings.javaScriptEnabled = true
                settings.allowFileAccess = true
                webViewClient = CustomWebViewClient()
                webChromeClient = CustomWebChromeClient()
                settings.domStorageEnabled = true
            }
        } else {
            null
        }
        
        webView ?: run {
            ErrorDialog.showGeneralError(this)
        }
    }

    private fun initializeViews() {
        // A missing title hides the title view instead of leaving it empty.
        intent.getStringExtra("TITLE_SCREEN")?.let {
            findViewById<DictionaryTextView>(R.id.titleOB).text = it
        } ?: AppUtils.hide(findViewById<DictionaryTextView>(R.id.titleOB))
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { finish() }
    }

    private fun createFileChooserResultLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The picker may return one URI in data or several in clipData. data is tried
                // first, and if neither is present or anything throws, the page is answered with
                // null so its file input is not left waiting.
                try {
                    // Single file returned as the data URI
                    result.data?.dataString?.let { dataString ->
                        fileChooserValueCallback?.onReceiveValue(arrayOf(Uri.parse(dataString)))
                    } ?: run {
                        // Multiple files returned as clip data
                        result.data?.clipData?.let { clipData ->
                            val uriList = (0 until clipData.itemCount)
                                .map { clipData.getItemAt(it).uri }
                                .toTypedArray()
                            fileChooserValueCallback?.onReceiveValue(uriList)
                        } ?: fileChooserValueCallback?.onReceiveValue(null)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "createFileChooserResultLauncher: ${e.stackTraceToString()}")
                    fileChooserValueCallback?.onReceiveValue(null)
                }
            } else {
                fileChooserValueCallback?.onReceiveValue(null)
            }
        }
    }

    override fun onDestroy() {
        findViewById<WebView>(R.id.contentWebView)?.destroy()
        super.onDestroy()
    }

    private fun loadUrl(url: String) {
        val sameHost = Uri.parse(url).host == this.url?.let { Uri.parse(it).host }
        val urlWithData = if (sameHost) UrlBuilder.concatenateParamsToUrl(url, extraParams) else url
        Logger.d(TAG, "Open webview: $urlWithData")
        headers?.takeIf { sameHost }?.let {
            findViewById<WebView>(R.id.contentWebView).loadUrl(urlWithData, it)
        } ?: run {
            findViewById<WebView>(R.id.contentWebView).loadUrl(urlWithData)
        }
    }

    /**
     * Broadcasts the visited URL under the action string, so a receiver registered for that action
     * can react to each navigation.
     */
    private fun handleWebViewAction(url: String, webViewAction: WebViewAction) {
        val intent = Intent(webViewAction.action).apply { putExtra("URL", url) }
        sendBroadcast(intent)
    }

    private inner class CustomWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // The method always returns true, so the WebView never follows a link on its own;
            // pages meant to stay in view are loaded explicitly through the activity's loadUrl.
            request?.url?.toString()?.let { url ->
                when (UrlType.getUrlType(url)) {
                    UrlType.PHONE -> {
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                    }
                    UrlType.EMAIL -> {
                        startActivity(
                            Intent.createChooser(
                                Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse(url) },
                                "Send email"
                            )
                        )
                    }
                    UrlType.FINISH_LESSON -> finish()
                    // Survey links are reloaded with the current user's id added as the uid
                    // parameter.
                    UrlType.SURVEY -> {
                        this@WebActivity.loadUrl(
                            UrlBuilder(url).addParam("uid", UserEvvolor.getInstance().userId)
                                .build()
                        )
                    }
                    // If no app can view the PDF, the error is only logged and the page stays as
                    // it is.
                    UrlType.PDF -> {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
                        } catch (e: ActivityNotFoundException) {
                            Logger.e(TAG, "Open PDF failed: ${e.stackTraceToString()}")
                        }
                    }
                    // Other links load in place and, when an action was passed in, are also
                    // broadcast.
                    UrlType.OTHER -> {
                        this@WebActivity.loadUrl(url)
                        webViewAction?.also {
                            handleWebViewAction(url, it)
                        }
                    }
                }
            }
            return true
        }
    }

    private inner class CustomWebChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            try {
                // The callback is stored before the launch so the result launcher can answer it.
                // Returning true tells the WebView the chooser is handled, and if no picker exists
                // the callback is cleared and answered with null at once.
                this@WebActivity.fileChooserValueCallback = filePathCallback
                fileChooserResultLauncher.launch(fileChooserParams?.createIntent())
            } catch (e: ActivityNotFoundException) {
                Logger.e(TAG, "Show file failed: ${e.stackTraceToString()}")
                this@WebActivity.fileChooserValueCallback = null
                filePathCallback?.onReceiveValue(null)
            }
            return true
        }
    }
}
