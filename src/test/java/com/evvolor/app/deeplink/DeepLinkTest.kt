/*
 * Drives the home page with deep links the way the splash screen hands them over, and checks where
 * each kind of link leads. A domain link puts the weight page in the domains frame and then runs
 * its log action. A screen link shows the same page. A survey link starts the web page with a
 * title and a URL. Each test logs in against the fake backend before opening the link.
 */
package com.evvolor.app.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.WeightDomainFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.webview.WebActivity
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    /** The home page as the splash screen starts it for a link: the link's intent under "extra_data". */
    private fun open(link: String): HomePageActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val home = Robolectric.buildActivity(HomePageActivity::class.java, Intent().putExtra("extra_data", intent)).setup().get()
        // Idling the main looper lets the work posted while handling the link run before the
        // caller inspects fragments or started activities.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    @Test
    fun aDomainLinkOpensTheDomainPageAndRunsItsAction() {
        useBackend()
        logIn()
        val page = open("exampleapp://app/domain?type=weight&action=log").supportFragmentManager.findFragmentById(R.id.fragments_domains_frame)
        assertEquals(WeightDomainFragment::class.java, page!!.javaClass)
        // The action's sheet comes after the page itself, so the looper is drained again before it
        // is looked up by its ReportWeight tag.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(page.childFragmentManager.findFragmentByTag("ReportWeight"))
    }

    @Test
    fun aScreenLinkOpensItsPage() {
        useBackend()
        logIn()
        val page = open("exampleapp://app/screen?name=weight").supportFragmentManager.findFragmentById(R.id.fragments_domains_frame)
        assertEquals(WeightDomainFragment::class.java, page!!.javaClass)
    }

    @Test
    fun aSurveyLinkOpensTheSurveyPageForTheUser() {
        useBackend()
        val user = logIn()
        // Robolectric records the activity the home page starts, and nextStartedActivity returns
        // that intent for inspection.
        val started = shadowOf(open("exampleapp://app/survey?name=Check-in&link=http://127.0.0.1/survey")).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("Check-in", started.getStringExtra("TITLE_SCREEN"))
        // The survey link points at the local host, and the started URL carries the logged-in
        // user's id as its uid query parameter.
        assertEquals(user.userId!!, Uri.parse(started.getStringExtra("URL")).getQueryParameter("uid"))

        // A link to another host is passed on exactly as given, so no uid parameter is added to
        // it.
        val outside = shadowOf(open("exampleapp://app/survey?name=Check-in&link=http://example.org/survey")).nextStartedActivity
        assertEquals("http://example.org/survey", outside.getStringExtra("URL"))
    }
}
