/*
 * Wraps one prebuilt OkHttp request together with the class its JSON reply should be read into.
 * The Builder collects the url, headers, method, body and reply class, and build turns them into
 * the request. getResponseFromRequest sends the request in the background and passes the parsed
 * reply, or null, to a handler. executeRequest sends it blocking and only logs a failed status.
 * One OkHttpClient and one Gson are shared by every instance.
 */
package co.dalnorex.terra

import android.util.Log
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * One HTTP call to a Terra host. The JSON reply is read into the input class; the output string is
 * sent as the JSON body.
 */
class HTTPRequestClient private constructor(private val request: Request, private val input: Class<*>?) {

    companion object {
        private const val TAG = "HTTPRequestClient"
        /**
         * A single shared client, so all calls reuse its connection pool and dispatcher threads.
         */
        private val client = OkHttpClient()
        private val gson = Gson()
    }

    /** Sends the request in the background and hands the reply, read into the input class, to the handler. */
    fun getResponseFromRequest(handler: (result: Any?) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            // Network failures and timeouts end here, and the handler gets null.
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "${request.url}: ${e.message}")
                handler(null)
            }

            override fun onResponse(call: Call, response: Response) {
                // The use block closes the response. The body has to be read inside it, because it
                // can't be read after closing. A non-2xx status yields null.
                val body = response.use {
                    if (it.isSuccessful) it.body?.string() else {
                        Log.e(TAG, "${request.url}: HTTP ${it.code}")
                        null
                    }
                }
                // Without an input class, the raw body string is passed on. The handler runs on
                // OkHttp's callback thread, not the main thread.
                handler(if (input == null || body == null) body else gson.fromJson(body, input))
            }
        })
    }

    /** Sends the request on the calling thread. */
    @Throws(IOException::class)
    fun executeRequest() {
        // Blocks the calling thread, and network errors propagate as IOException.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) Log.e(TAG, "${request.url}: HTTP ${response.code}")
        }
    }

    class Builder {
        private var url: String? = null
        private var headers: Map<String, String> = emptyMap()
        private var method = "GET"
        private var input: Class<*>? = null
        private var output: String? = null

        fun setUrl(url: String) = apply { this.url = url }

        fun setHeaders(headers: HashMap<String, String>) = apply { this.headers = headers }

        fun method(method: String) = apply { this.method = method }

        fun withInput(input: Class<*>) = apply { this.input = input }

        fun withOutput(output: String) = apply { this.output = output }

        fun build(): HTTPRequestClient {
            val body = when {
                // A JSON output string becomes the body whatever the method is. A GET gets no
                // body. Other methods with no output get an empty body, because OkHttp rejects a
                // null body for POST, PUT and similar methods.
                output != null -> output!!.toRequestBody("application/json".toMediaType())
                method == "GET" -> null
                else -> ByteArray(0).toRequestBody()
            }
            // The url must be set before build, or the !! throws.
            val request = Request.Builder().url(url!!).method(method, body)
            // header replaces any earlier value under the same name.
            headers.forEach { (name, value) -> request.header(name, value) }
            return HTTPRequestClient(request.build(), input)
        }
    }
}
