package com.evvolor.app.pptos

import android.view.View
import backend.Backend
import backend.users
import com.evvolor.app.R
import com.evvolor.app.hp.HPViewModel
import com.evvolor.await
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PPAndTosActivityTest {

    @Test
    fun aNewerVersionIsShownAndItsApprovalSent() {
        useBackend()
        logIn(profile = JSONObject().put("consent_version", 2).put("latest_consent_version", 3))
        val home = HPViewModel()
        val check = home.checkTosPPVersion().apply { observeForever { } }
        await("the consent check") { check.value?.status == Status.SUCCESS }
        assertTrue(home.shouldShowTosPPVersion(check.value!!.data))

        val screen = Robolectric.buildActivity(PPAndTosActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tosCheckbox)?.performClick()
        screen.findViewById<View>(R.id.confirmBtn).performClick()
        await("the approval") { Backend.received("/user/consent/approve").isNotEmpty() }
        assertEquals(3, Backend.received("/user/consent/approve").single().getInt("consent_version"))
        assertEquals(3, users["ann@example.com"]!!.getInt("consent_version"))
        assertTrue(screen.isFinishing)
    }
}
