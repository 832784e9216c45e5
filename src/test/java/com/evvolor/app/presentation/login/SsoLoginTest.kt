/*
 * Checks the SSO login screen against the backend from useBackend. The config object points the
 * authorize URL at that backend. In both tests the first chooser option is picked and confirmed,
 * and the screen opens a browser intent. The first test follows that intent's URL to get the
 * redirect the provider would send, then feeds it back to SSOLoginActivity as a new VIEW intent.
 * The second test taps confirm twice quickly and checks that both taps open the browser and that
 * no loader dialog is left showing.
 */
package com.evvolor.app.presentation.login

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import backend.addUser
import backend.config
import backend.ssoUser
import com.evvolor.app.R
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.presentation.login.sso.SSOLoginActivity
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.UserEvvolor
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SsoLoginTest {

    @Test
    fun theBrowserStepReturnsACodeThatLogsIn() {
        // useBackend returns the backend's base URL, and the authorize path is appended to it in
        // the config below.
        val url = useBackend()
        addUser("ann@example.com", "secret1")
        // ssoUser selects which registered user the authorize endpoint signs in.
        ssoUser = "ann@example.com"
        config = JSONObject().put("vl", JSONObject().put("clientid", "app").put("scope", "openid")
            .put("urls", JSONObject().put("authorize", url + "sso/authorize")))
        val screen = Robolectric.buildActivity(SSOLoginActivity::class.java).setup().get()
        val chooser = screen.findViewById<RecyclerView>(R.id.rvChooser)
        // Position 0 is used because the chooser's first option is the one that leads to the
        // browser step in both tests.
        chooser.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.clickParent).performClick()
        screen.findViewById<android.view.View>(R.id.confirmBtn).performClick()

        // The browser step is an ACTION_VIEW intent whose data is the authorize URL with the app's
        // request parameters.
        val tab = started(screen)
        assertEquals(Intent.ACTION_VIEW, tab.action)
        // the provider signs the user in and redirects to the app with a code
        val redirect = background { JSONObject(URL(tab.data.toString()).readText()).getString("location") }
        // A fresh activity built from the redirect intent is how the app receives the code, as it
        // would when the browser hands back.
        val back = Robolectric.buildActivity(SSOLoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get()
        assertEquals(PermissionActivity::class.java.name, started(back).component!!.className)
        // The exchanged code must have produced a login whose user id is stored in the singleton.
        assertEquals("1", UserEvvolor.getInstance().userId)
    }

    @Test
    fun aQuickDoubleTapOnLoginOpensTheBrowserAndLeavesNoLoaderShown() {
        val url = useBackend()
        config = JSONObject().put("vl", JSONObject().put("clientid", "app").put("scope", "openid")
            .put("urls", JSONObject().put("authorize", url + "sso/authorize")))
        val screen = Robolectric.buildActivity(SSOLoginActivity::class.java).setup().get()
        val chooser = screen.findViewById<RecyclerView>(R.id.rvChooser)
        chooser.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.clickParent).performClick()
        val confirm = screen.findViewById<android.view.View>(R.id.confirmBtn)
        confirm.performClick()
        confirm.performClick()

        // Each started call consumes one queued intent, so two calls prove that each tap started
        // its own browser intent.
        assertEquals(Intent.ACTION_VIEW, started(screen).action)
        assertEquals(Intent.ACTION_VIEW, started(screen).action)
        // both loaders are gone once the browser opens
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
