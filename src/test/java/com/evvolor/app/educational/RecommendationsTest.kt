/*
 * Drives the home page under Robolectric against the test backend to check educational content.
 * Recommendations seeded into the backend's list appear in the home strip and in a domain's strip,
 * and a tap opens the item's URL in the web screen. A cache saved in an older shape does not break
 * the start, and a saved journey popup shows and opens its lesson. A list built in code reports
 * its shown rows to the Segment disk queue. The @Before seeds two recommendations and logs in
 * before each test; shown() lays a RecyclerView out by hand until rows exist, and opened() reads
 * the next started activity.
 */
package com.evvolor.app.educational

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.recommendations
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.educational.journey.EducationalPopupManager
import com.evvolor.app.firebase.notifications.popup.InAppPopupData
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.presentation.common.view.EvvolorRecyclerView
import com.evvolor.app.webview.WebActivity
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.useBackend
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecommendationsTest {
    @Before
    fun loggedIn() {
        useBackend()
        recommendations.put(JSONObject().put("content_id", "r1").put("type", "article").put("title", "Sleep well")
            .put("url", "http://127.0.0.1/r1").put("app_screen", "home page"))
        // The second item is a copy of the first with its own content_id and app_screen "weight".
        // Each of the home page and the weight domain therefore has exactly one item, which is why
        // the strips are expected to show one row each.
        recommendations.put(JSONObject(recommendations.getJSONObject(0).toString()).put("content_id", "w1").put("app_screen", "weight"))
        logIn()
        // commit() writes the flags synchronously, so they are stored before any test builds
        // HomePageActivity.
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true)
            .putBoolean("EDUCATIONAL_CONTENT", true).commit()
    }

    /**
     * Pops the next started activity from the shadow application, so each call consumes one start.
     * Returns its class name and URL extra; if nothing was started, or the intent has no
     * component, the call throws and fails the test.
     */
    private fun opened() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.let { it.component!!.className to it.getStringExtra("URL") }

    @Test
    fun theHomeAndDomainStripsShowTheirRecommendationsAndATapOpensOne() {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // One row, because only r1 has app_screen "home page".
        assertEquals(1, home.findViewById<RecyclerView>(R.id.recommendationsRV).shown())
        home.findViewById<RecyclerView>(R.id.recommendationsRV).getChildAt(0).performClick()
        assertEquals(WebActivity::class.java.name to "http://127.0.0.1/r1", opened())
        // Changing the bottom bar's domain swaps the domain fragment. Idling the main looper for
        // 500 ms lets that transaction and the strip's load run before the fragment is looked up.
        home.bottomBarViewModel.domainType.value = SelectedDomain.Weight
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        val weight = home.supportFragmentManager.findFragmentById(R.id.fragments_domains_frame)!!
        assertEquals(1, weight.requireView().findViewById<RecyclerView>(R.id.recommendationsRV).shown())
    }

    @Test
    fun aSavedCacheFromAnOlderVersionDoesNotStopTheStart() {
        // items kept by id, as an older model saved them; JUnit runs this test first, so this start is the cache's first read
        Core.instance.sharedPreferences.edit().putString("LOCAL_EDUCATIONAL_CONTENT",
            JSONObject().put("items", JSONObject().put("r1", JSONObject().put("content_id", "r1"))).toString()).commit()
        // One row is still expected after the start reads the older cache.
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        assertEquals(1, home.findViewById<RecyclerView>(R.id.recommendationsRV).shown())
    }

    /**
     * Robolectric runs no real layout pass, so the list is measured and laid out at 1080×600 on
     * each try. await repeats the block until a child exists, advancing the main looper 100 ms per
     * round so posted work runs. The count returned is of laid-out child views, not the adapter's
     * item count.
     */
    private fun RecyclerView.shown(): Int {
        await("the strip") {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 600)
            childCount > 0
        }
        return childCount
    }

    @Test
    fun aPendingJourneyPopupShowsOnTheHomePageAndOpensItsLesson() {
        val extra = JSONObject().put("content_id", "j1").put("header", "Journey_header").put("body", "Journey_body")
            .put("title", "Share").put("url", "http://127.0.0.1/j1")
        // Saved as a received in-app message would be, with notification_id 7 and the lesson
        // passed as a JSON string in extra_data, then parsed by Gson into InAppPopupData.
        EducationalPopupManager.saveDataLocally(Gson().fromJson(JSONObject().put("notification_id", 7).put("extra_data", extra.toString()).toString(), InAppPopupData::class.java))
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // Idling lets the home page find the saved popup and add the EducationalJourney fragment.
        shadowOf(Looper.getMainLooper()).idle()
        val popup = home.supportFragmentManager.findFragmentByTag("EducationalJourney")!!
        popup.requireView().findViewById<View>(R.id.startButton).performClick()
        assertEquals(WebActivity::class.java.name to "http://127.0.0.1/j1", opened())
        // Opening the lesson clears the saved popup data.
        assertNull(EducationalPopupManager.getData())
    }

    @Test
    fun aListWhoseLayoutManagerIsSetInCodeReportsItsShownRows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = EvvolorRecyclerView(activity).apply {
            // The segment name is the text the queue check below searches for.
            segmentName = "rows_set_in_code"
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 2
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(activity).apply { text = "row" }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
        }
        activity.setContentView(list)
        // Laying the list out gives calculateItemExposure two visible rows to report.
        list.shown()
        list.calculateItemExposure()
        // getDir creates the directory if needed. Queue files are read as ISO-8859-1, which
        // decodes any byte, and the test waits until one contains the segment name.
        val queue = activity.getDir("segment-disk-queue", Context.MODE_PRIVATE)
        await("the exposure in the Segment queue") { queue.listFiles().orEmpty().any { File(it.path).readText(Charsets.ISO_8859_1).contains("rows_set_in_code") } }
    }
}
