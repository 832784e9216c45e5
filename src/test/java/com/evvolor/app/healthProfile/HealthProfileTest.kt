/*
 * Drives the health profile through a logged-in session against the test backend. One test opens
 * the profile from the More menu and reads its weight row. The other walks a ConditionsViewModel
 * through adding and then deleting a condition. The send extension pushes the model's selection,
 * waits for the server to report success and only then saves locally. After each step the test
 * checks the backend's user record, the shared ConditionsDataList and the stored ids.
 */
package com.evvolor.app.healthProfile

import android.view.View
import android.widget.TextView
import backend.users
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.healthProfile.model.ConditionsDataList
import com.evvolor.app.healthProfile.model.ConditionsViewModel
import com.evvolor.app.popupMessages.home
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.putIntArray
import com.evvolor.logIn
import com.evvolor.seen
import com.evvolor.tapMoreRow
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthProfileTest {
    /**
     * This is a getter, so every read goes back to the backend's users map instead of keeping a
     * copy taken at construction.
     */
    private val user get() = users.getValue("ann@example.com")

    @Before
    fun setUp() {
        useBackend()
        logIn()
    }

    private fun ConditionsViewModel.send() {
        // The result LiveData stays observed by an empty observer while the test waits on its
        // status.
        val result = sendDataToServer().also { it.observeForever { } }
        await("the conditions") { result.value?.status == Status.SUCCESS }
        // save comes only after the server reported SUCCESS, so the local store follows a
        // confirmed send.
        save()
    }

    /**
     * Returns the ids of the conditions flagged selected in the shared ConditionsDataList, in list
     * order.
     */
    private fun selected() = ConditionsDataList.filter { it.isSelected }.map { it.id }

    @Test
    fun theHealthProfileOpensFromTheMoreMenuWithTheUsersMeasures() {
        // The MY_HEALTH_PROFILE flag is committed before the home page is built, so the More menu
        // is built with it set.
        Core.instance.sharedPreferences.edit().putBoolean("MY_HEALTH_PROFILE", true).commit()
        val home = home()
        home.tapMoreRow("Navigation_health_profile")
        // The profile is read from the domains frame, where tapping the More row places it.
        val profile = home.supportFragmentManager.findFragmentById(R.id.fragments_domains_frame) as HealthProfileFragment
        val weight = profile.requireView().findViewById<View>(R.id.itemCurrentWeight)
        assertTrue(weight.seen)
        assertEquals("80.0 kg", weight.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun theConditionsAreAddedAndRemovedOnTheServerAndKept() {
        // an earlier version kept the selected ids apart
        Core.instance.sharedPreferences.edit().putIntArray("ConditionsData", listOf(3)).commit()
        val viewModel = ConditionsViewModel()
        assertEquals(listOf(3), viewModel.adapterOnlySavedData.value!!.map { it.id })

        // the add sheet: all conditions, a row tapped, saved
        viewModel.initAdapterData()
        // Only id 5 is ticked in the full list. Marking the saved conditions then flags 3 as well,
        // so the send posts [3,5].
        viewModel.adapterData.value!!.first { it.id == 5 }.isSelected = true
        viewModel.markSavedConditionsAsSelectedInAdapterData()
        viewModel.send()
        assertEquals("[3,5]", user.getJSONArray("health_conditions").toString())
        assertEquals(listOf(3, 5), selected())

        // the list's delete: the condition removed, the rest sent
        viewModel.resetAdapterOnlySavedData()
        viewModel.removeCondition(ConditionsDataList.first { it.id == 3 })
        viewModel.send()
        assertEquals("[5]", user.getJSONArray("health_conditions").toString())
        assertEquals(listOf(5), selected())
        // A newly built ConditionsViewModel reloads from storage, which shows that [5] was kept.
        assertEquals(listOf(5), ConditionsViewModel().adapterOnlySavedData.value!!.map { it.id })
    }
}
