/*
 * Builds a TOVView inside a real activity and gives it two tips. Checks that it pages them with
 * one dot each, shows each tip's key through Dictionary, and hands a tip's mRedirectTo to the
 * click listener when that page is tapped.
 */
package com.evvolor.app.view.tov

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.evvolor.app.R
import com.evvolor.core.dictionary.Dictionary
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity

@RunWith(RobolectricTestRunner::class)
class TOVViewTest {

    @Test
    fun tipsArePagedWithDotsAndATipThatRedirectsReportsItsDomain() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tov = TOVView(activity, null)
        activity.setContentView(tov)
        var redirectedTo: String? = null
        // The listener only records what it is handed, so a null after the click would mean no
        // redirect was reported.
        tov.setOnTovClick { redirectedTo = it }
        tov.setTovData(listOf(TovModel(mKey = "Ok_button", mRedirectTo = "weight"), TovModel(mKey = "Cancel_button")))
        // Lets posted layout work run, so the pager and its dots have children before they are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle()

        val dots = tov.findViewById<DotsIndicator>(R.id.dotsIndicator)
        assertEquals(View.VISIBLE, dots.visibility)
        assertEquals(2, dots.childCount)
        // ViewPager2 keeps its pages in a RecyclerView as its first child, which is the way to
        // reach one page's view.
        val pages = tov.findViewById<ViewPager2>(R.id.tovPager).getChildAt(0) as RecyclerView
        val first = pages.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(Dictionary.get("Ok_button"), first.findViewById<TextView>(R.id.content).text.toString())
        first.performClick()
        assertEquals("weight", redirectedTo)
    }
}
