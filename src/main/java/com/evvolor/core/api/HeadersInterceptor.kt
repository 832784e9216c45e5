/*
 * An OkHttp interceptor that rebuilds each outgoing request with user-agent, brand, app-version
 * and platform headers. It adds user id and authorization headers only when the current
 * UserEvvolor values are not blank.
 */
package com.evvolor.core.api

import android.os.Build
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.logger.Logger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class HeadersInterceptor : Interceptor {

    private val appName: String

    private val userAgent: String

    init {
        // URL-encoding keeps spaces and other special characters valid in a header value; if UTF-8
        // is unsupported, the raw name is used instead.
        appName = try {
            URLEncoder.encode(BuildConfigExt.APP_NAME(), "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            BuildConfigExt.APP_NAME()
        }
        // For example, the name "My App" with version "1.2" gives "My+App/1.2".
        userAgent = "$appName/${BuildConfigExt.APP_VERSION()}"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()

        // The user is read on every request, so a changed token applies from the next call onward.
        val userEvvolor = UserEvvolor.getInstance()

        // Request customization: add request headers
        val requestBuilder: Request.Builder = original.newBuilder()
            .addHeader("User-Agent", userAgent)

        // Null or blank values are skipped so that no empty header is sent.
        val userId = userEvvolor.userId
        if (!userId.isNullOrBlank()) {
            requestBuilder.addHeader("swc-userid", userId)
        }
        val token = userEvvolor.token
        if (!token.isNullOrBlank()) {
            requestBuilder.addHeader("swc-authorization", token)
        }
        requestBuilder
            .addHeader("swc-brand", appName)
            .addHeader("swc-appversion", BuildConfigExt.APP_VERSION())
            .addHeader("swc-platform-name", "android")
            .addHeader("swc-platform-version", Build.VERSION.RELEASE)

        val request = requestBuilder.build()
        Logger.d("HEADERS", requestBuilder.toString())
        return chain.proceed(request)
    }
}
