/*
 * Tests the tip row and the bottom sheet it opens, driven on a bare AppCompatActivity. The first
 * test binds the weight tips to a row, checks its text and taps it, which shows a sheet under the
 * tag "weight tips explainer". The second test shows the sheet directly and recreates the
 * activity. It then checks that the fragment manager still holds a sheet under the same tag that
 * shows the weight tip's header.
 */
package com.evvolor.app.tips

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.evvolor.app.R
import com.evvolor.app.domains.activity.TipBottomSheet
import com.evvolor.core.dictionary.Dictionary
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TipRowTest {

    @Test
    fun theWeightTipRowOpensItsSheet() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The row is made in code with no attributes and set as the whole content view.
        val row = TipRow(activity, null)
        activity.setContentView(row)
        row.setTipRow(DomainTips.weight(), activity.supportFragmentManager)
        assertEquals(Dictionary.get("Weight_tips_overview"), row.findViewById<TextView>(R.id.tipText).text.toString())

        row.performClick()
        // The sheet is added by a fragment transaction, which runs only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("weight tips explainer") as DialogFragment
        assertEquals(Dictionary.get("Weight_tips_explanation_header"), sheet.requireView().findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun aTipSheetShowsItsTipAgainAfterARotation() {
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        TipBottomSheet(DomainTips.weight()).show(page.get().supportFragmentManager, "tip")
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys the activity and builds a new one; the sheet is looked up again in the
        // new activity's fragment manager.
        page.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = page.get().supportFragmentManager.findFragmentByTag("tip") as DialogFragment
        assertEquals(Dictionary.get("Weight_tips_explanation_header"), sheet.requireView().findViewById<TextView>(R.id.title).text.toString())
    }
}
