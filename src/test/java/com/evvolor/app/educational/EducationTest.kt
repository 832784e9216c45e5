/*
 * Tests the educational content in four areas: fetching lesson groups with their read marks, the
 * library API's topic listing and per-type paging, the reordering of tapped recommendations, and
 * fragment behaviour on removal and recreation. The first two tests run against the backend
 * fixtures after useBackend and logIn, while the rest need only an activity. The lesson and
 * content builders make JSON in the shapes that those fixtures hold.
 */
package com.evvolor.app.educational

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import backend.Backend
import backend.contents
import backend.lessonGroups
import backend.topics
import com.evvolor.app.educational.api.EducationalContentRequest
import com.evvolor.app.educational.api.EducationalLibraryApiService
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.view.EducationalContentFragment
import com.evvolor.app.educational.content.view.EducationalTopicFragment
import com.evvolor.app.educational.content.model.RecommendationItem
import com.evvolor.app.educational.lessons.view.EducationalLessonsFragment
import com.evvolor.app.educational.util.onEducationalItemClick
import com.evvolor.app.educational.lessons.SavedLessonGroups
import com.evvolor.app.features.EducationalFeatures
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.useBackend
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EducationTest {
    /**
     * One lesson of a group, numbered and titled, with a url built from its number.
     */
    private fun lesson(num: Int, title: String) = JSONObject().put("lesson_num", num).put("title", title).put("url", "http://127.0.0.1/lesson/$num")

    /**
     * One library item under the sleep topic. Only the id and type vary, and the title and url are
     * built from the id.
     */
    private fun content(id: String, type: String) = JSONObject().put("topic_id", "sleep").put("type", type).put("content_id", id)
        .put("title", "Title $id").put("url", "http://127.0.0.1/content/$id").put("app_screen", "home")

    @Test
    fun theLessonGroupsAreFetchedWithTheUsersReadLessonsAndAReadIsSaved() {
        useBackend()
        logIn()
        lessonGroups.put(JSONObject().put("group_id", 7).put("location_id", 1).put("title", "Week 1")
            .put("items", JSONArray().put(lesson(1, "Sleep")).put(lesson(2, "Move"))))
        // Lesson 2 is saved as read before the fetch, so the groups come back with only that
        // lesson read.
        EducationalContentRequest.SaveLesson(2).enqueue(EmptyCallback())
        await("the saved read") { Backend.received("/user/lessons/save-data").isNotEmpty() }

        val result = EducationalFeatures.getEducationalContent()
        await("the lessons") { result.value?.status == Status.SUCCESS }
        // first throws if group 7 was not saved.
        val lessons = SavedLessonGroups.first { it.groupId == 7 }.items
        assertEquals(listOf("Sleep", "Move"), lessons.map { it.title })
        assertEquals(listOf(false, true), lessons.map { it.isRead })
        // The fetch also sets the educational_info preference.
        assertTrue(Core.instance.sharedPreferences.getBoolean("educational_info", false))
    }

    @Test
    fun theLibraryListsTopicsAndPagesATopicsContentsOfOneType() {
        useBackend()
        logIn()
        topics.put(JSONObject().put("id", "sleep").put("localization_key", "Topic_sleep"))
        listOf("a1" to "article", "a2" to "article", "a3" to "article", "v1" to "video").forEach { contents.put(content(it.first, it.second)) }
        val api = EducationalLibraryApiService()
        var topicList: Resource<String>? = null
        var perType: Resource<String>? = null
        var secondPage: Resource<String>? = null
        // Unconfined starts the three calls on this thread. They run in order, so secondPage being
        // set means all three have finished.
        GlobalScope.launch(Dispatchers.Unconfined) {
            topicList = api.getTopics()
            perType = api.getTopicItems("sleep", 2)
            secondPage = api.getTopicItems("sleep", "article", 2, 2)
        }
        await("the library") { secondPage != null }

        assertEquals("Topic_sleep", JSONArray(topicList!!.data).getJSONObject(0).getString("localization_key"))
        val ids = { r: Resource<String>? -> JSONArray(r!!.data).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("content_id") } } }
        // Two items per type: the first two articles, a1 and a2, plus the only video.
        assertEquals(listOf("a1", "a2", "v1"), ids(perType))
        // Page 2 with a page size of 2 over three articles leaves only a3.
        assertEquals(listOf("a3"), ids(secondPage))
        // a3 was never read, so it comes back with is_read false.
        assertFalse(JSONArray(secondPage!!.data).getJSONObject(0).getBoolean("is_read"))
    }

    @Test
    fun twoUnreadItemsTappedWithinASecondEachMoveToTheEndOnce() {
        val items = listOf("a1", "a2", "a3").map { Gson().fromJson(content(it, "article").toString(), RecommendationItem::class.java) }
        // The adapter's click handler is empty; only the reordering is checked.
        val adapter = EducationalAdapter(ArrayList(items)) {}
        val row = View(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        row.onEducationalItemClick(items[0], {}, adapter, 0)
        row.onEducationalItemClick(items[1], {}, adapter, 1)
        // Advances about 1.5 s of frames so the delayed moves for both taps run. Each tapped item
        // ends up at the end exactly once, in tap order, which leaves a3 first.
        frames(1500)
        assertEquals(listOf("a3", "a1", "a2"), adapter.dataList.map { (it as RecommendationItem).id })
    }

    @Test
    fun aLessonsPageRemovedBeforeItsViewWasMadeCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val lessons = EducationalLessonsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, lessons)
            .setMaxLifecycle(lessons, Lifecycle.State.CREATED).commitNow()
        activity.supportFragmentManager.beginTransaction().remove(lessons).commitNow()
        assertFalse(lessons.isAdded)
    }

    @Test
    fun aTopicPageAndItsViewMorePageKeepTheirKeysThroughARotation() {
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Each page gets its key at construction. recreate then rebuilds both pages, and the keys
        // must come back unchanged, in the order the pages were added.
        for (screen in listOf(EducationalTopicFragment("Topic_sleep"), EducationalContentFragment("Topic_sleep-Videos"))) {
            page.get().supportFragmentManager.beginTransaction().add(android.R.id.content, screen)
                .setMaxLifecycle(screen, Lifecycle.State.CREATED).commitNow()
        }
        page.recreate()
        assertEquals(listOf("Topic_sleep", "Topic_sleep-Videos"), page.get().supportFragmentManager.fragments.map { (it as AnalyticsFragment).appScreenName })
    }
}
