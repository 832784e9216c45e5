/*
 * Follows two paths to deleting the account. Each ends logged out on WelcomeOnboardingActivity,
 * with a reason recorded on the logout request. The first opens the consent screen shown after
 * login, picks a reason in DeleteAccountBottomSheet and confirms. The second sets up an SSO
 * configuration, follows the authorize address to the test backend's redirect, and hands that
 * address to the activity the manifest maps it to, which must be SplashActivity. Each click is
 * followed by idling the main looper, so the sheet's next view exists.
 */
package com.evvolor.app.legal.delete

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.Backend
import backend.config
import backend.ssoUser
import com.evvolor.app.R
import com.evvolor.app.SplashActivity
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.pptos.PPAndTosActivity
import com.evvolor.app.presentation.login.sso.SSOViewModel
import com.evvolor.app.presentation.login.started
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {

    @Test
    fun aReasonAndTheConfirmationDeleteTheAccountAndLogOut() {
        useBackend()
        logIn()
        // The CONSENT_AFTER_LOGIN extra opens the consent screen whose optional button leads to
        // the delete sheet.
        val intent = Intent(RuntimeEnvironment.getApplication(), PPAndTosActivity::class.java).putExtra("CONSENT_AFTER_LOGIN", true)
        val consent = Robolectric.buildActivity(PPAndTosActivity::class.java, intent).setup().get()
        consent.findViewById<View>(R.id.optionalBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (consent.supportFragmentManager.findFragmentByTag("DeleteAccountBottomSheet") as DialogFragment).requireDialog()
        // The r2c2 button is the reason the logout request must later carry as privacyConcern.
        sheet.findViewById<RadioButton>(R.id.r2c2).isChecked = true
        sheet.findViewById<View>(R.id.save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        sheet.findViewById<View>(R.id.confirmDelete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A second confirmation click happens only while the sheet still shows a cancel_action
        // view. Otherwise the first confirmation already finished, and the safe call skips a
        // missing button.
        sheet.findViewById<View>(R.id.confirmDelete)?.takeIf { sheet.findViewById<View>(R.id.cancel_action) != null }?.performClick()

        val welcome = started(consent)
        assertEquals(WelcomeOnboardingActivity::class.java.name, welcome.component!!.className)
        // The welcome screen is built from the started intent and must show the title "Welcome".
        assertEquals("Welcome", Robolectric.buildActivity(WelcomeOnboardingActivity::class.java, welcome).setup().get().findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals("privacyConcern", Backend.received("/auth/logout").single().getString("reason"))
        assertFalse(Core.instance.sharedPreferences.getBoolean("LoggedIn", false))
        // The stored token must be null or empty after logout.
        assertTrue(UserEvvolor.getInstance().token.isNullOrEmpty())
    }

    @Test
    fun theSsoReturnAfterDeletingReachesTheSplashWhichDeletesTheAccount() {
        val url = useBackend()
        logIn()
        // ssoUser and config set up the test backend's SSO side: a client id, a scope and an
        // authorize address under the backend URL.
        ssoUser = "ann@example.com"
        config = JSONObject().put("vl", JSONObject().put("clientid", "app").put("scope", "openid")
            .put("urls", JSONObject().put("authorize", url + "sso/authorize")))
        // the provider's page that the delete sheet opens for an SSO brand, and where it sends the browser back
        val sso = SSOViewModel()
        // The config LiveData stays observed while the wait checks for SUCCESS.
        val settings = sso.config.also { it.observeForever { } }
        await("the SSO settings") { settings.value?.status == Status.SUCCESS }
        // The authorize address is fetched inside background. The backend answers with JSON, and
        // its location field is the redirect address.
        val redirect = background { JSONObject(URL(sso.getAuthorizeUri(true).toString()).readText()).getString("location") }

        // Android starts the activity that the app's manifest gives the return address to
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE)
        // A BROWSABLE VIEW intent resolved with MATCH_DEFAULT_ONLY finds the activity a browser's
        // return would open.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(back, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        assertEquals(SplashActivity::class.java.name, target.name)
        // setClassName pins the resolved activity, while the redirect stays as the intent's data.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, back.setClassName(target.packageName, target.name)).setup().get()
        assertEquals(WelcomeOnboardingActivity::class.java.name, started(splash).component!!.className)
        // The logout request must carry the same reason as DeleteAccountViewModel.reason.
        assertEquals(DeleteAccountViewModel.reason, Backend.received("/auth/logout").single().getString("reason"))
        assertFalse(Core.instance.sharedPreferences.getBoolean("LoggedIn", false))
    }
}
