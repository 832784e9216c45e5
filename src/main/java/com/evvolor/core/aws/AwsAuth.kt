/*
 * Keeps the AWS session credentials held in shared preferences usable. fetchAwsAuth sends an
 * AwsAuthRequest, handled by a SaveCallback wrapping a RenewTokenCallback, unless the stored
 * expiration parses to a time not yet passed. getCredentialsProvider wraps the stored access key,
 * secret and session token for the AWS SDK.
 */
package com.evvolor.core.aws

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.internal.StaticCredentialsProvider
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.logger.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object AwsAuth {
    
    /**
     * Fetch AWS data when the stored credentials are missing or expired
     */
    @JvmStatic
    fun fetchAwsAuth() {
        val request = AwsAuthRequest()
        
        val dateAsString = Core.instance.sharedPreferences.getString("aws_expiration", null)
        Logger.d("AwsAuth", "fetchAwsAuth(), expiration: $dateAsString")
        
        var shouldFetch = true
        if (dateAsString != null) {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            // The quoted Z in the pattern is not read as a zone, so the parser is set to GMT
            // explicitly.
            format.timeZone = TimeZone.getTimeZone("gmt")
            
            try {
                val date = format.parse(dateAsString)
                // Fetching is skipped only when the date parses and is now or later. A missing
                // value, a parse failure or a past time all fetch: an expiration an hour ahead
                // skips the request, one a second past sends it.
                if (date != null && date >= Date()) shouldFetch = false
            } catch (e: Exception) {
                Logger.e("AwsAuth", "failed to parse: $dateAsString", e)
            }
        }
        
        if (shouldFetch) {
            Logger.d("AwsAuth", "send AwsAuthRequest")
            request.enqueue(SaveCallback(RenewTokenCallback(request.defaultCallback, request), request))
        }
    }
    
    /**
     * Credentials built from the stored AWS session, or null when no session token is stored
     */
    fun getCredentialsProvider(): AWSCredentialsProvider? {
        val sharedPreferences = Core.instance.sharedPreferences
        // Only the session token's presence is checked here. Each getter reads preferences when
        // the SDK calls it, so later updates are picked up, and a missing key or secret throws a
        // NullPointerException at that moment.
        if (!sharedPreferences.contains("aws_sessionToken")) {
            return null
        }
        return StaticCredentialsProvider(object : AWSSessionCredentials {
            override fun getAWSAccessKeyId(): String = sharedPreferences.getString("aws_accessKeyId", null)!!
            
            override fun getAWSSecretKey(): String = sharedPreferences.getString("aws_secretAccessKey", null)!!
            
            override fun getSessionToken(): String = sharedPreferences.getString("aws_sessionToken", null)!!
        })
    }
}
