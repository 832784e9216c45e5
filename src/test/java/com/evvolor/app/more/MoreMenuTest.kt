/*
 * Taps every clickable row of the More menu. Each one must either start an activity or push a
 * fragment onto the back stack. Pushed fragments are popped, so the next row is tapped from the
 * menu again. At least four rows must have opened something, and the assertion message lists their
 * names.
 */
package com.evvolor.app.more

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.core.Core
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreMenuTest {
    private fun idle() = frames()

    @Test
    fun eachEntryOfTheMoreMenuOpensItsPage() {
        useBackend()
        logIn()
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(HomePageActivity::class.java, Intent(app, HomePageActivity::class.java)).setup().get()
        idle()
        home.findViewById<android.view.View>(R.id.more_tab).performClick()
        idle()
        val menu = home.findViewById<RecyclerView>(com.evvolor.app.R.id.moreRV)
        val opened = mutableListOf<String>()
        for (i in 0 until menu.adapter!!.itemCount) {
            // Scrolling and then idling binds row i, so its view holder can be found.
            menu.scrollToPosition(i)
            idle()
            val row = menu.findViewHolderForAdapterPosition(i)!!.itemView
            // Rows without a click listener, and long-clickable rows, are skipped and not counted.
            if (!row.hasOnClickListeners() || row.isLongClickable) continue
            // The back stack size is taken before the click, so any push shows up as growth.
            val pages = home.supportFragmentManager.backStackEntryCount
            row.performClick()
            idle()
            // The name is used only in messages. A row without the text view yields "null".
            val name = row.findViewById<TextView>(com.evvolor.app.R.id.moreTextItem)?.text.toString()
            // nextStartedActivity also removes the intent, so a later row never sees this one's
            // activity.
            val page = shadowOf(app).nextStartedActivity
            assertTrue("$name opens nothing", page != null || home.supportFragmentManager.backStackEntryCount > pages)
            opened += name
            // Only fragment pages are popped. A started activity leaves the home page as it is.
            if (page == null) home.supportFragmentManager.popBackStackImmediate()
        }
        assertTrue(opened.toString(), opened.size >= 4)
    }
}
