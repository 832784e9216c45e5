package com.evvolor.app.hp

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import backend.Backend
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.SplashActivity
import com.evvolor.app.domains.goalsdomains.GoalsDomainFragment
import com.evvolor.app.educational.EducationalDomainFragment
import com.evvolor.app.educational.lessons.view.EducationalLessonsFragment
import com.evvolor.app.firebase.notifications.constants.NotificationType
import com.evvolor.app.hp.bottomBar.BottomSheetActions
import com.evvolor.app.hp.pob.PostonboardingViewModel
import com.evvolor.app.util.PDFViewerActivity
import com.evvolor.PdfRendererEngine
import com.evvolor.await
import com.evvolor.background
import com.evvolor.frames
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.tap
import com.evvolor.touchMiddle
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedIn() {
        useBackend()
        logIn()
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
    }

    private fun idle() = frames(2000)

    private fun home(intent: Intent = Intent(app, HomePageActivity::class.java)) =
        Robolectric.buildActivity(HomePageActivity::class.java, intent).setup().get().also { idle() }

    /** Starts the splash as the launcher, a link or a notification would, and the home page it starts. */
    private fun throughSplash(intent: Intent): HomePageActivity {
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        await("the splash to move on") { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, next.component!!.className)
        return home(next)
    }

    private fun HomePageActivity.domain(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragments_domains_frame)

    private fun HomePageActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    @Test
    fun theBottomBarSwitchesBetweenHomeAndMyJourney() {
        val home = home()
        home.tap(R.id.journey_tab)
        assertTrue(home.domain() is GoalsDomainFragment)
        home.tap(R.id.home_tab)
        assertNull(home.domain())
    }

    @Test
    fun aDeepLinkThroughTheSplashToADomainThatIsOffShowsTheLinkError() {
        Core.instance.sharedPreferences.edit().putBoolean("MEDICATION_TRACKING", false).commit()
        val home = throughSplash(Intent(Intent.ACTION_VIEW, Uri.parse("evvolor://app/domain?type=medications")))
        assertNull(home.domain())
        assertTrue(ShadowDialog.getShownDialogs().any { it is ErrorDialog && it.isShowing })
    }

    @Test
    fun aTappedNotificationTakesALoggedInUserFromTheSplashToItsDomain() {
        val tap = NotificationType.CDC_LESSON.buildIntent(app, bundleOf("id" to 5, "notification_type" to NotificationType.CDC_LESSON))
        val education = throughSplash(tap).supportFragmentManager.fragments.filterIsInstance<EducationalDomainFragment>().single()
        assertTrue(education.childFragmentManager.fragments.any { it is EducationalLessonsFragment })
    }

    @Test
    fun aDomainPageCoversTheHomePageAndTakesItsTaps() {
        val home = home()
        val week = home.findViewById<View>(R.id.fragment_home)
        await("the week's dates") { idle(); week.findViewById<TextView>(R.id.weekDates).text.isNotEmpty() }
        val shown = week.findViewById<TextView>(R.id.weekDates).text.toString()
        home.findViewById<View>(R.id.journey_tab).tap()
        val page = home.domain()!!
        assertEquals(255, (page.requireView().background as ColorDrawable).alpha)
        // a tap where the home page's previous-week arrow lies beneath the page
        week.findViewById<View>(R.id.direction_left).touchMiddle()
        assertSame(page, home.domain())
        assertEquals(shown, week.findViewById<TextView>(R.id.weekDates).text.toString())
    }

    @Test
    @Config(shadows = [PdfRendererEngine::class, PdfRendererEngine.Page::class])
    fun myJourneyExportsTheHealthReportOfAChosenMonth() {
        Core.instance.sharedPreferences.edit().putBoolean("HEALTH_REPORT", true).commit()
        val home = home()
        home.tap(R.id.journey_tab)
        val goals = home.domain() as GoalsDomainFragment
        goals.requireView().findViewById<View>(R.id.healthReportItem).tap()
        val sheet = (home.supportFragmentManager.findFragmentByTag("dateFragment") as DialogFragment).requireDialog()
        sheet.findViewById<DatePicker>(R.id.datePicker).updateDate(2026, Calendar.MARCH, 5)
        sheet.findViewById<View>(R.id.confirmBtn).tap()
        await("the report") { shadowOf(app).peekNextStartedActivity() != null }
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(PDFViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(listOf(2026, 3), Backend.received("/user/health-report/download").single().let { listOf(it.getInt("year"), it.getInt("month")) })
        // the viewer opens the month's file, a PDF of one page
        assertTrue(viewer.getStringExtra("PATH_FILE")!!.endsWith("Health_Report_3_2026.pdf"))
        val pdf = Robolectric.buildActivity(PDFViewerActivity::class.java, viewer).setup().get().findViewById<ViewGroup>(R.id.idPDFView)
        val pages = (pdf.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(1, pages.childCount)
        assertEquals(612, ((pages.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun theTourShowsOnceAfterOnboardingAndEndsDone() {
        Core.instance.sharedPreferences.edit().putBoolean("KEY_FINISH_POST_OB", false).commit()
        val home = home()
        assertNotNull(home.supportFragmentManager.findFragmentByTag("BottomSheetPOB"))
        val tour = home.postonboardingViewModel
        tour.getSteps().zipWithNext().forEach { (shown, next) -> tour.setStage(PostonboardingViewModel.PobStage(shown, next)); idle() }
        assertTrue(Core.instance.sharedPreferences.getBoolean("KEY_FINISH_POST_OB", false))
    }

    @Test
    fun thePlusMenuOpensAReportFlow() {
        val home = home()
        home.tap(R.id.plusBtn)
        val menu = home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<BottomSheetActions>().single()
        menu.requireView().findViewWithTag<View>(R.drawable.ic_action_weight).performClick()
        idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("ReportWeight") != null)
    }
}
