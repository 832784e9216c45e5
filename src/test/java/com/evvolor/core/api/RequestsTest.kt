/*
 * Checks the core request layer against the local backend: the headers on an outgoing user state,
 * a request that fails while the backend can't be reached being saved and sent later, and an
 * expired token being renewed before the request is retried. setUp points the app at the backend
 * and logs in before each case.
 */
package com.evvolor.core.api

import backend.Backend
import backend.expire
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.api.request.RequestsSaver
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.status_bit.UserStateWorker
import com.evvolor.logIn
import com.evvolor.runWorker
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    private lateinit var url: String

    @Before
    fun setUp() {
        url = useBackend()
        logIn()
    }

    private fun pointAt(baseUrl: String) {
        // commit() writes before returning, so the new base_url is in place when clearApis runs.
        Core.instance.sharedPreferences.edit().putString("base_url", baseUrl).commit()
        ApiManager.clearApis()
    }

    @Test
    fun aRequestGoesOutWithTheAppHeaders() {
        runWorker(UserStateWorker::class.java)
        await("the user state") { Backend.received("/user/states/store").isNotEmpty() }
        val call = Backend.calls.last { it.path == "/user/states/store" }
        assertEquals("122.100.406", call.headers["swc-appversion"])
        assertEquals("android", call.headers["swc-platform-name"])
        assertEquals("Evvolor", call.headers["swc-brand"])
        assertEquals(call.body.getString("access_token"), call.headers["swc-authorization"])
    }

    @Test
    fun aRequestThatFailsOfflineIsSavedAndSentWhenTheNetworkReturns() {
        // Takes a free port and closes it at once, so connecting there is refused.
        val closed = ServerSocket(0).use { it.localPort }
        pointAt("http://127.0.0.1:$closed/")
        runWorker(UserStateWorker::class.java)
        await("the request to be saved") { RequestsSaver.hasPendingRequests(Core.instance.context) }

        pointAt(url)
        // The count is checked right after this call with no wait, so sending must be finished by
        // the time it returns.
        RequestsSaver.sendPendingRequests()
        assertEquals(1, Backend.received("/user/states/store").size)
        assertTrue(!RequestsSaver.hasPendingRequests(Core.instance.context))
    }

    @Test
    fun anExpiredTokenIsRenewedAndTheRequestRetried() {
        val user = com.evvolor.core.UserEvvolor.getInstance()
        val oldToken = user.token
        expire(oldToken)
        OpenFeaturesManager.getInstance().request(false)
        // The expired token makes the first call fail, so the renewal and the retry bring the
        // endpoint's count to two.
        assertEquals(2, Backend.received("/app/get-open-features").size)
        assertNotEquals(oldToken, user.token)
        assertEquals(1, Core.instance.sharedPreferences.getInt("current_open_features_version", 0))
    }
}
