/*
 * Exercises HomePageActivity under Robolectric with a logged-in user. It covers the bottom bar,
 * deep links and notification taps routed through SplashActivity, the health-report export, the
 * post-onboarding tour, the debug sheet, rotations and the foreground status calls. Before each
 * test, loggedIn commits two preference flags, and the tour tests set KEY_FINISH_POST_OB back to
 * false to bring the tour back. Activities another activity starts are read from the application
 * shadow and then built by hand, because Robolectric only records those intents. idle follows
 * builds and taps so that fragment transactions settle before views are read.
 */
package com.evvolor.app.hp

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import backend.Backend
import backend.openFeatures
import androidx.core.os.bundleOf
import androidx.core.view.children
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
import com.evvolor.app.lib.DebugBottomSheet
import com.evvolor.app.pptos.PPAndTosActivity
import com.evvolor.app.presentation.login.base.LoginActivity
import com.evvolor.app.presentation.login.fromTheLauncherTo
import com.evvolor.app.presentation.login.started
import com.evvolor.app.util.PDFViewerActivity
import com.evvolor.PdfRendererEngine
import com.evvolor.await
import com.evvolor.background
import com.evvolor.frames
import com.evvolor.core.ApplicationLifecycleManager
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.seen
import com.evvolor.tap
import com.evvolor.touchMiddle
import com.evvolor.grantPermissions
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedIn() {
        useBackend()
        logIn()
        // Both flags are committed as true. The tour tests later turn KEY_FINISH_POST_OB off, and
        // then the BottomSheetPOB sheet appears.
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
    }

    private fun idle() = frames(2000)

    /**
     * Builds the activity, takes it through setup and returns it after idling. The default intent
     * targets HomePageActivity directly, while throughSplash passes the intent the splash started.
     */
    private fun home(intent: Intent = Intent(app, HomePageActivity::class.java)) =
        Robolectric.buildActivity(HomePageActivity::class.java, intent).setup().get().also { idle() }

    /** Starts the splash as the launcher, a link or a notification would, and the home page it starts. */
    private fun throughSplash(intent: Intent): HomePageActivity {
        // The splash controller is discarded: only the intent the splash starts is needed.
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below can still
        // take it.
        await("the splash to move on") { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, next.component!!.className)
        // The home page is built from the splash's own intent, so the link or notification extras
        // it forwarded reach the page.
        return home(next)
    }

    /**
     * Returns the fragment in the domains frame, which is null while the plain home content shows.
     */
    private fun HomePageActivity.domain(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragments_domains_frame)

    /**
     * Clicks the view, idles, and returns what performClick returned.
     */
    private fun HomePageActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    @Test
    fun theBottomBarSwitchesBetweenHomeAndMyJourney() {
        val home = home()
        home.tap(R.id.journey_tab)
        assertTrue(home.domain() is GoalsDomainFragment)
        home.tap(R.id.home_tab)
        // The home tab empties the domains frame.
        assertNull(home.domain())
    }

    @Test
    fun aDeepLinkThroughTheSplashToADomainThatIsOffShowsTheLinkError() {
        // With medication tracking off, the medications link has no domain to open, so the page
        // must stay on home and show an ErrorDialog.
        Core.instance.sharedPreferences.edit().putBoolean("MEDICATION_TRACKING", false).commit()
        val home = throughSplash(Intent(Intent.ACTION_VIEW, Uri.parse("evvolor://app/domain?type=medications")))
        assertNull(home.domain())
        // Only an ErrorDialog that is still showing satisfies the check.
        assertTrue(ShadowDialog.getShownDialogs().any { it is ErrorDialog && it.isShowing })
    }

    @Test
    fun aTappedNotificationTakesALoggedInUserFromTheSplashToItsDomain() {
        // The notification intent carries lesson id 5. Through the splash, the single
        // EducationalDomainFragment must end up showing an EducationalLessonsFragment among its
        // children.
        val tap = NotificationType.CDC_LESSON.buildIntent(app, bundleOf("id" to 5, "notification_type" to NotificationType.CDC_LESSON))
        val education = throughSplash(tap).supportFragmentManager.fragments.filterIsInstance<EducationalDomainFragment>().single()
        assertTrue(education.childFragmentManager.fragments.any { it is EducationalLessonsFragment })
    }

    @Test
    fun aDomainPageCoversTheHomePageAndTakesItsTaps() {
        val home = home()
        val week = home.findViewById<View>(R.id.fragment_home)
        // Idling runs inside the wait, so every check sees more frames. The week's date text stays
        // empty until it has loaded.
        await("the week's dates") { idle(); week.findViewById<TextView>(R.id.weekDates).text.isNotEmpty() }
        val shown = week.findViewById<TextView>(R.id.weekDates).text.toString()
        home.findViewById<View>(R.id.journey_tab).tap()
        val page = home.domain()!!
        // An alpha of 255 means the domain page's ColorDrawable background is fully opaque.
        assertEquals(255, (page.requireView().background as ColorDrawable).alpha)
        // a tap where the home page's previous-week arrow lies beneath the page
        week.findViewById<View>(R.id.direction_left).touchMiddle()
        // The same page and unchanged dates show that the touch went to the page, not to the arrow
        // beneath it.
        assertSame(page, home.domain())
        assertEquals(shown, week.findViewById<TextView>(R.id.weekDates).text.toString())
    }

    @Test
    @Config(shadows = [PdfRendererEngine::class, PdfRendererEngine.Page::class])
    fun myJourneyExportsTheHealthReportOfAChosenMonth() {
        // The HEALTH_REPORT flag is turned on before the page is built, and the test then taps
        // healthReportItem on My Journey.
        Core.instance.sharedPreferences.edit().putBoolean("HEALTH_REPORT", true).commit()
        val home = home()
        home.tap(R.id.journey_tab)
        val goals = home.domain() as GoalsDomainFragment
        goals.requireView().findViewById<View>(R.id.healthReportItem).tap()
        // The month picker is the DialogFragment tagged dateFragment, and its views are read from
        // its dialog.
        val sheet = (home.supportFragmentManager.findFragmentByTag("dateFragment") as DialogFragment).requireDialog()
        // Calendar months start at zero, so MARCH is 2, while the download request below must
        // carry month 3.
        sheet.findViewById<DatePicker>(R.id.datePicker).updateDate(2026, Calendar.MARCH, 5)
        sheet.findViewById<View>(R.id.confirmBtn).tap()
        await("the report") { shadowOf(app).peekNextStartedActivity() != null }
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(PDFViewerActivity::class.java.name, viewer.component!!.className)
        // single() also requires that exactly one download request was made.
        assertEquals(listOf(2026, 3), Backend.received("/user/health-report/download").single().let { listOf(it.getInt("year"), it.getInt("month")) })
        // the viewer opens the month's file, a PDF of one page
        assertTrue(viewer.getStringExtra("PATH_FILE")!!.endsWith("Health_Report_3_2026.pdf"))
        // The PDF view nests a container whose first child holds one ImageView per page. Rendering
        // runs under the PdfRendererEngine shadows given in Config.
        val pdf = Robolectric.buildActivity(PDFViewerActivity::class.java, viewer).setup().get().findViewById<ViewGroup>(R.id.idPDFView)
        val pages = (pdf.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(1, pages.childCount)
        // One page is expected, with a bitmap 612 pixels wide.
        assertEquals(612, ((pages.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun theTourShowsOnceAfterOnboardingAndEndsDone() {
        Core.instance.sharedPreferences.edit().putBoolean("KEY_FINISH_POST_OB", false).commit()
        val home = home()
        assertNotNull(home.supportFragmentManager.findFragmentByTag("BottomSheetPOB"))
        val tour = home.postonboardingViewModel
        // zipWithNext pairs each step with the one after it, so steps A, B, C give (A,B) and
        // (B,C). Each pair is set as the stage and, after idling, the width of the balloon's
        // single visible child is kept. A balloon that is not showing adds nothing.
        val tipWidths = tour.getSteps().zipWithNext().mapNotNull { (shown, next) -> tour.setStage(PostonboardingViewModel.PobStage(shown, next)); idle()
            home.balloon.takeIf { it.isShowing }?.contentView?.children?.single { it.isShown }?.width }
        // the tips shown span the width that they ask for, the screen's
        assertEquals(home.resources.displayMetrics.widthPixels, tipWidths.distinct().single())
        // Passing through every pair must leave the finish flag stored as true.
        assertTrue(Core.instance.sharedPreferences.getBoolean("KEY_FINISH_POST_OB", false))
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun theTourShowsItsGoalsTipOnAScreenThatNeedsNoScroll() {
        Core.instance.sharedPreferences.edit().putBoolean("KEY_FINISH_POST_OB", false).commit()
        val home = home()
        home.postonboardingViewModel.setStage(PostonboardingViewModel.PobStage(PostonboardingViewModel.Companion.Stage.DailyTasks, PostonboardingViewModel.Companion.Stage.Goals))
        idle()
        assertTrue(home.balloon.isShowing)
    }

    @Test
    fun theTourEndsDoneOnAHomePageWithoutItsEducationalContent() {
        Core.instance.sharedPreferences.edit().putBoolean("KEY_FINISH_POST_OB", false).commit()
        val home = home()
        // The educational content view is taken out of its parent first. The Report to Done step
        // must then still store the finish flag.
        home.findViewById<View>(R.id.edContent).let { (it.parent as ViewGroup).removeView(it) }
        home.postonboardingViewModel.setStage(PostonboardingViewModel.PobStage(PostonboardingViewModel.Companion.Stage.Report, PostonboardingViewModel.Companion.Stage.Done))
        idle()
        assertTrue(Core.instance.sharedPreferences.getBoolean("KEY_FINISH_POST_OB", false))
    }

    @Test
    fun theTourStaysOnItsFirstTipWhenBackIsTappedThere() {
        Core.instance.sharedPreferences.edit().putBoolean("KEY_FINISH_POST_OB", false).commit()
        val home = home()
        // Back, tapped on the first tip, must leave the current stage at the first step.
        home.supportFragmentManager.findFragmentByTag("BottomSheetPOB")!!.requireView().findViewById<View>(R.id.pobBackAction).tap()
        assertEquals(home.postonboardingViewModel.getSteps().first(), home.postonboardingViewModel.getCurrentStage())
    }

    @Test
    fun theDebugSheetIsShownAgainAfterARotation() {
        // The controller is kept so the test can call recreate on it.
        val page = Robolectric.buildActivity(HomePageActivity::class.java).setup().also { idle() }
        DebugBottomSheet().show(page.get().supportFragmentManager, "DebugBottomSheet")
        idle()
        // recreate destroys and rebuilds the activity as a rotation does. Exactly one
        // DebugBottomSheet must then exist, not none and not two.
        page.recreate()
        idle()
        assertEquals(1, page.get().supportFragmentManager.fragments.filterIsInstance<DebugBottomSheet>().size)
    }

    @Test
    fun theMonthPickerOfTheHealthReportClosesAfterARotation() {
        Core.instance.sharedPreferences.edit().putBoolean("HEALTH_REPORT", true).commit()
        val page = Robolectric.buildActivity(HomePageActivity::class.java).setup().also { idle() }
        page.get().tap(R.id.journey_tab)
        (page.get().domain() as GoalsDomainFragment).requireView().findViewById<View>(R.id.healthReportItem).tap()
        assertNotNull(page.get().supportFragmentManager.findFragmentByTag("dateFragment"))
        // After recreation the month picker tagged dateFragment must be gone.
        page.recreate()
        idle()
        assertNull(page.get().supportFragmentManager.findFragmentByTag("dateFragment"))
    }

    @Test
    fun thePlusMenuOpensAReportFlow() {
        val home = home()
        home.tap(R.id.plusBtn)
        // The actions sheet sits in a child fragment manager, so the children of every top-level
        // fragment are searched. single() requires exactly one sheet.
        val menu = home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<BottomSheetActions>().single()
        // The weight row is found by its icon's drawable id, which serves as its tag.
        menu.requireView().findViewWithTag<View>(R.drawable.ic_action_weight).performClick()
        idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("ReportWeight") != null)
    }

    @Test
    fun theHomePageInFrontSendsStatus10AndInTheBackground12() {
        // Returns true once any status-store request has carried the given status code.
        val sent = { status: Int -> Backend.received("/user/status-bit/store").any { it.getInt("status") == status } }
        val page = Robolectric.buildActivity(HomePageActivity::class.java).setup().also { idle() }
        await("status 10") { sent(10) }
        assertTrue(ApplicationLifecycleManager.isAppInForeground())
        // Pausing and then stopping the only activity must send status 12 and make
        // isAppInForeground return false.
        page.pause().stop()
        await("status 12") { sent(12) }
        assertFalse(ApplicationLifecycleManager.isAppInForeground())
    }

    @Test
    fun aShakeOpensOneDebugSheetWhoseConsentSwitchShowsTheConsentAtTheNextLogin() {
        // from the launcher, as a user who granted the permissions
        grantPermissions()
        val home = fromTheLauncherTo(HomePageActivity::class.java).also { idle() }
        // the phone's accelerometer: at rest, then a jolt
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // One shake is three z readings: 9.8 at rest, a jolt of 30, then 9.8 again. Each reading
        // goes to the listeners registered on the activity's SensorManager.
        fun shake() = listOf(9.8f, 30f, 9.8f).forEach {
            shadowOf(home.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, it)).build())
        }.also { idle() }
        val sheets = { home.supportFragmentManager.fragments.filterIsInstance<DebugBottomSheet>() }
        shake()
        assertEquals(1, sheets().size)
        // A second shake while the sheet is open must not add another sheet.
        shake()
        assertEquals(1, sheets().size)

        val page = sheets().single().childFragmentManager.fragments.single().requireView()
        // Nine labels are read directly, and six more as the first child of each information row.
        val labels = listOf(R.id.sendLogs, R.id.showPOB, R.id.crashApp, R.id.updateOF, R.id.openFeatures, R.id.general, R.id.segment, R.id.localization, R.id.saveConfig)
            .map { page.findViewById<TextView>(it) } + listOf(R.id.localizationRow, R.id.emailRow, R.id.userIdRow, R.id.accessCodeRow, R.id.accessTokenRow, R.id.apnsTokenRow)
            .map { page.findViewById<LinearLayout>(it).getChildAt(0) as TextView }
        // Each label must be seen, with non-blank text containing neither "missing key" nor an
        // underscore. On failure, the assertion message is the label's own text.
        labels.forEach { assertTrue("${it.text}", it.seen && it.text.isNotBlank() && "missing key" !in it.text && "_" !in it.text) }

        page.findViewById<View>(R.id.openFeatures).tap()
        // Opening the features replaces the sheet's page. Its container holds one SwitchCompat per
        // feature, and the one labelled Digital Consent After Login is toggled.
        val features = sheets().single().childFragmentManager.fragments.single().requireView().findViewById<LinearLayout>(R.id.container)
        (0 until features.childCount).map { features.getChildAt(it) as SwitchCompat }.single { it.text == "Digital Consent After Login" }.tap()

        // the next login, with the consent that the login answer hands over
        openFeatures = JSONObject().put("version", 2).put("content_type", 1).put("languages", JSONObject().put("English", 2))
            .put("features", JSONArray().put(JSONObject().put("key", "DIGITAL_CONSENT").put("data", JSONObject().put("consent_id", 1).put("consent_version", 1))))
        // The login screen is built only after openFeatures carries DIGITAL_CONSENT, with consent
        // id 1 and version 1.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailLogin).setText("ann@example.com")
        login.findViewById<EditText>(R.id.etPasswordLogin).setText("secret1")
        login.findViewById<View>(R.id.loginBtn).tap()
        val next = started(login)
        // With the switch on, the login must lead to PPAndTosActivity.
        assertEquals(PPAndTosActivity::class.java.name, next.component!!.className)
        val consent = Robolectric.buildActivity(PPAndTosActivity::class.java, next).setup().get().also { idle() }
        consent.findViewById<View>(R.id.confirmBtn).tap()
        // Confirming the consent must send the approval request.
        await("the approval") { Backend.received("/user/consent/approve").isNotEmpty() }
    }
}
