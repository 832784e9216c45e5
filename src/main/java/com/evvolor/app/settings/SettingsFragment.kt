/*
 * Shows the settings screen as a list of rows and a logout button that asks for confirmation
 * first. The rows come from SettingsData, built once when the fragment is constructed. The same
 * BgmHelpers.BgmOpen() check decides which rows exist and whether the metrics row expands in place
 * or opens a sheet. onCreate enqueues a GetValidatedCommunicationRequest. Once the view exists,
 * the fragment takes the activity-scoped LogoutManager, wires the adapter's click handler and
 * keeps the header row's name in step with the user LiveData.
 */
package com.evvolor.app.settings

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.api.request.GetValidatedCommunicationRequest
import com.evvolor.app.domains.InternalDomainFragment
import com.evvolor.app.legal.LegalFragment
import com.evvolor.app.profile.ProfileFragment
import com.evvolor.app.profile.model.ProfileRowId
import com.evvolor.app.settings.adapter.SettingsAdapter
import com.evvolor.app.settings.language.BottomSheetLanguage
import com.evvolor.app.settings.model.SettingsData
import com.evvolor.app.settings.model.SettingsRowId
import com.evvolor.app.settings.textSize.BottomSheetTextSize
import com.evvolor.app.settings.units.BgUnitsBottomSheet
import com.evvolor.app.settings.units.UnitsBottomSheet
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.BgmOpen
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.dictionary.Dictionary

class SettingsFragment : InternalDomainFragment(R.layout.settings_fragment) {
    /**
     * This runs during construction, before any view exists, so the row set reflects BgmOpen() at
     * that moment and is not rebuilt later.
     */
    private var settingsList = getSettingsList()

    private lateinit var settingsAdapter: SettingsAdapter
    private lateinit var logoutManager: LogoutManager

    override fun getTitle() = "Settings_title"
    override fun getSegmentTag() = SettingsTag
    override fun getAppScreenName() = "Settings"
    override fun getActionBarColor() = R.color.status_bar_color

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = GetValidatedCommunicationRequest()
        // The request's default callback is wrapped in RenewTokenCallback, which is then wrapped
        // in SaveCallback. Nothing in this fragment reads the result.
        request.enqueue(SaveCallback(RenewTokenCallback(request.defaultCallback, request), request))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is scoped to the activity, so this fragment gets the same LogoutManager as
        // any other code that asks the activity's store for it.
        logoutManager = ViewModelProvider(requireActivity()).get(LogoutManager::class.java)
        // BgmOpen() is checked again here. The click handling below assumes it gives the same
        // answer that shaped the rows in getSettingsList.
        val expandableMetrics = BgmHelpers.BgmOpen()
        val rv = requireView().findViewById<RecyclerView>(R.id.settingsRV)
        settingsAdapter = SettingsAdapter(
            settingsList
        ) { settingId ->
            when (settingId) {
                SettingsRowId.PROFILE -> {
                    Segment.reportButton("account")
                    addFragment(activity, ProfileFragment())
                }
                SettingsRowId.LANGUAGE -> {
                    Segment.reportButton("language")
                    BottomSheetLanguage().show(childFragmentManager, "BottomSheetLanguage")
                }
                SettingsRowId.TEXT_SIZE -> {
                    Segment.reportButton("text size")
                    BottomSheetTextSize().show(childFragmentManager, "BottomSheetTextSize")
                }
                SettingsRowId.METRICS -> {
                    // In expandable mode the METRICS row only toggles the adapter's open state,
                    // and its sub-rows METRICS_MAIN and METRICS_BG open the sheets. Otherwise
                    // METRICS opens UnitsBottomSheet directly.
                    if (expandableMetrics) {
                        settingsAdapter.isMetricsOpen = !settingsAdapter.isMetricsOpen
                    } else {
                        Segment.reportButton("metrics")
                        UnitsBottomSheet().show(childFragmentManager, "UnitsBottomSheet")
                    }
                }
                SettingsRowId.METRICS_MAIN -> {
                    Segment.reportButton("metrics")
                    UnitsBottomSheet().show(childFragmentManager, "UnitsBottomSheet")
                }
                SettingsRowId.METRICS_BG -> {
                    Segment.reportButton("metrics bg")
                    BgUnitsBottomSheet().show(childFragmentManager, "UnitsBottomSheet")
                }
                SettingsRowId.LEGAL -> {
                    Segment.reportButton("legal")
                    addFragment(activity, LegalFragment())
                }
                else -> {}
            }
        }
        rv.adapter = settingsAdapter
        val logout: LinearLayout = requireView().findViewById(R.id.logout)
        // Logging out is a two-step action: this tap only opens the confirmation sheet, and
        // signOut runs from the lambda passed to it.
        logout.setOnClickListener {
            Segment.reportButton("logout")
            BottomSheetHelpers.openSimpleBottomSheet(
                Dictionary.get("Log_out_confirmation"),
                requireContext(),
                Dictionary.get("Log_out_button"),
                Dictionary.get("Cancel_button"),
                "Log Out",
                "logout"
            ) { signOut() }
        }


        // Observing with viewLifecycleOwner ties the observer to the view, so emissions stop once
        // the view is destroyed, while the fragment itself may live on.
        UserEvvolor.getUserEvvolorLiveData().observe(viewLifecycleOwner, Observer {
            updateFullName(it.getfNameUser(), it.getlNameUser())
        })
    }

    /**
     * Joins the two names with one space, so an empty last name leaves a trailing space. For
     * example, "Ann" and "Lee" give "Ann Lee".
     */
    private fun updateFullName(firstName: String, lastName: String) {
        val userFullName = "$firstName $lastName"
        // The header row's adapter position is taken from the ordinal of ProfileRowId.HEADER.
        val position = ProfileRowId.HEADER.ordinal
        // If the header already reads "Ann Lee", no adapter update happens, which avoids redundant
        // refreshes on repeated LiveData emissions.
        if (userFullName != settingsAdapter.itemList[position].text) {
            settingsAdapter.updateTextById(position, userFullName)
        }
    }

    /**
     * Clears the activity's view models, then signs the user out
     */
    internal fun signOut() {
        // If the fragment is detached, activity is null and nothing is cleared, but signOut still
        // runs. The logoutManager field keeps the instance fetched earlier, so the call below
        // still reaches it after the store is cleared.
        activity?.viewModelStore?.clear()
        logoutManager.signOut("logoutFromSettings", isForced = false)
    }

    /**
     * Return the list of row elements of the settings screen
     */
    private fun getSettingsList(): List<SettingsData> {
        // When this is true the list has 7 rows: header, language, text size, expandable metrics,
        // two metrics sub-rows and legal. When false it has 5, and metrics closes the group as
        // TYPE_GROUP_BOTTOM.
        val expandableMetrics = BgmHelpers.BgmOpen()
        return listOf(
            SettingsData(
                "",
                R.drawable.ic_user,
                SettingsAdapter.SettingsTypes.HEADER,
                SettingsRowId.PROFILE
            ),
            SettingsData(
                "Settings_language_button",
                R.drawable.ic_language,
                SettingsAdapter.SettingsTypes.TYPE_GROUP_TOP,
                SettingsRowId.LANGUAGE
            ),
            SettingsData(
                "Settings_text_size_button",
                R.drawable.ic_text_size_setting,
                SettingsAdapter.SettingsTypes.TYPE_GROUP_MID,
                SettingsRowId.TEXT_SIZE
            ),
            SettingsData(
                "Settings_metrics_button",
                R.drawable.ic_metrics,
                if (expandableMetrics) {
                    SettingsAdapter.SettingsTypes.TYPE_GROUP_EXPANDABLE
                } else {
                    SettingsAdapter.SettingsTypes.TYPE_GROUP_BOTTOM
                },
                SettingsRowId.METRICS
            ),
            if (expandableMetrics) {
                SettingsData(
                    "Settings_main_metrics_button",
                    action = SettingsAdapter.SettingsTypes.TYPE_GROUP_SUB_MID,
                    id = SettingsRowId.METRICS_MAIN
                )
            } else null,
            if (expandableMetrics) {
                SettingsData(
                    "Settings_bgm_metrics_button",
                    action = SettingsAdapter.SettingsTypes.TYPE_GROUP_SUB_BOTTOM,
                    id = SettingsRowId.METRICS_BG
                )
            } else null,
            SettingsData(
                "Settings_legal_button",
                R.drawable.ic_legal,
                SettingsAdapter.SettingsTypes.TYPE_LONELY,
                SettingsRowId.LEGAL
            ),
        ).filterNotNull()
    }
}
