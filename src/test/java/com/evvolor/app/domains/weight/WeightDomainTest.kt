package com.evvolor.app.domains.weight

import android.os.Looper
import androidx.fragment.app.Fragment
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.view.pickers.WeightPicker
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.logIn
import com.evvolor.useBackend
import com.evvolor.weightlib.db.WeightDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeightDomainTest {
    private lateinit var home: HomePageActivity

    @Before
    fun setUp() {
        useBackend()
        background { WeightDatabase.getInstance().clearAllTables() }
        logIn()
        home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openWeightPage(): WeightDomainFragment {
        object : ManageFragments {}.addFragment(home, WeightDomainFragment())
        idle()
        return home.supportFragmentManager.findFragmentById(R.id.fragments_domains_frame) as WeightDomainFragment
    }

    @Test
    fun aWeightReportedByHandIsSentStoredAndShown() {
        val page = openWeightPage()
        val sheet = ReportWeightMenuBottomSheet().apply { show(page.childFragmentManager, "ReportWeight") }
        idle()
        val picker = sheet.childFragmentManager.findFragmentById(R.id.fragment_container) as Fragment
        picker.requireView().findViewById<WeightPicker>(R.id.weightPicker).initialValue = 81.5f
        picker.requireView().findViewById<DictionaryButton>(R.id.confirmBtn).performClick()
        idle()
        await("the weight report") { Backend.received("/user/weight").isNotEmpty() }
        assertEquals(81.5, Backend.received("/user/weight").single().getDouble("weight"), 0.001)
        assertEquals(listOf(81.5f), background { WeightDatabase.getInstance().weightHistory().getAllWeightSync() }.map { it.weight })
    }
}
