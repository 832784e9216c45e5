/*
 * Opens the legal page on a logged-in home page and checks that its first row starts WebActivity,
 * loading the terms link stored in preferences. LegalFragment is added through an anonymous
 * ManageFragments object. The started intent is then built into WebActivity by hand, and the test
 * reads the URL the WebView shadow last loaded.
 */
package com.evvolor.app.legal

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.app.R
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.presentation.login.started
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegalPagesTest {

    @Test
    fun theTermsOpenInTheWebView() {
        // useBackend returns the base URL, which prefixes the stored terms link and the expected
        // loaded URL alike.
        val url = useBackend()
        logIn()
        // the links the consent answer stores
        Core.instance.sharedPreferences.edit().putString("term_of_use", url + "legal/terms").putBoolean("KEY_USED_EVVOLOR_2", true)
            .putBoolean("KEY_FINISH_POST_OB", true).commit()
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(HomePageActivity::class.java, Intent(app, HomePageActivity::class.java)).setup().get()
        // The anonymous object exists only so that ManageFragments' addFragment can be called.
        object : com.evvolor.app.domains.ManageFragments {}.addFragment(home, LegalFragment())
        // The main looper is idled so the fragment transaction and the list binding run before
        // position 0 is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val rows = home.findViewById<RecyclerView>(R.id.legalRV)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = started(home)
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        // The WebView shadow records the last URL it loaded, which must be the stored terms link.
        assertEquals(url + "legal/terms", shadowOf(web.findViewById<WebView>(R.id.contentWebView)).lastLoadedUrl)
    }
}
