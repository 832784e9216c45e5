/*
 * Shows a settings screen with one switch that turns Health Connect use on or off and keeps it in
 * step with shared state. The switch's checked value follows
 * HealthConnectConsts.isUsingHealthConnectLiveData, while the loading state of the activity-scoped
 * HealthConnectConnectionViewModel disables the switch and shows a loading dialog. Turning the
 * switch on asks HomePageActivity.updateHealthConnectData for the resulting value, and turning it
 * off reports the change and calls handleSwitchedToEvvolor. Each time the code sets the switch
 * itself, it swaps in an empty listener first and reattaches the real one afterwards, so setting
 * isChecked never reruns the toggle logic.
 */
package com.evvolor.app.healthConnect

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.domains.DomainFragment
import com.evvolor.app.domains.activity.HealthConnectConnectionViewModel
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.handler.updateHealthConnectData
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

class HCSettingsFragment: DomainFragment(R.layout.hc_settings_fragment) {
    private lateinit var healthConnectConnectionViewModel: HealthConnectConnectionViewModel
    /**
     * Kept as a field so the loading observer can dismiss the same dialog it showed.
     */
    private var loadingDialog: EvvolorLoadingDialog? = null
    override fun getTitle(): String {
        return "Wearable_settings_title"
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so any fragment of the same activity that asks for this view
        // model gets the same instance.
        healthConnectConnectionViewModel = ViewModelProvider(requireActivity()).get(HealthConnectConnectionViewModel::class.java)
        healthConnectConnectionViewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            val switchIn = view.findViewById<SwitchCompat>(R.id.switchH)
            switchIn.isEnabled = !isLoading
            // A new dialog is made only when none is showing, so repeated true values don't stack
            // dialogs; a false value dismisses the current one.
            if (isLoading && loadingDialog?.isShowing != true) {
                loadingDialog = EvvolorLoadingDialog(requireActivity(), "Loading...")
                loadingDialog?.show()
            } else if (!isLoading) {
                loadingDialog?.dismiss()
            }
        }
        HealthConnectConsts.isUsingHealthConnectLiveData().observe(viewLifecycleOwner) {switchValue ->
            // Detach the active listener so updating the switch below doesn't trigger it
            view.findViewById<SwitchCompat>(R.id.switchH)?.setOnCheckedChangeListener { _, _ -> }
            view.findViewById<SwitchCompat>(R.id.switchH)?.isChecked = switchValue
            setSwitchListener()
        }
        val titleTextView = view.findViewById<DictionaryTextView>(R.id.title)
        // Fills the subtitle's [Wearable_service_name] placeholder with the localized service name
        // from Dictionary.
        titleTextView.setTextKey("Wearable_settings_sub_title", replacement = mapOf("[Wearable_service_name]" to Dictionary.get("Wearable_android_service_name"),
            "[Wearable_service_name]" to Dictionary.get("Wearable_android_service_name")))
    }
    /**
     * Installs the real toggle handler; it is called again after every programmatic isChecked
     * update so that user taps are handled once more.
     */
    private fun setSwitchListener() {
        view?.findViewById<SwitchCompat>(R.id.switchH)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                (requireActivity() as HomePageActivity).updateHealthConnectData { switchValue ->
                    view?.findViewById<SwitchCompat>(R.id.switchH)?.setOnCheckedChangeListener { _, _ -> }
                    // The callback's value can differ from what the user chose, so the switch is
                    // reset to it while muted, and the handler is then restored.
                    view?.findViewById<SwitchCompat>(R.id.switchH)?.isChecked = switchValue
                    setSwitchListener()
                    Segment.reportButton("wearable connect - " + switchValue)
                    // Only a successful switch to Health Connect notifies the view model; a false
                    // result leaves the view model untouched.
                    if (switchValue) healthConnectConnectionViewModel.handleSwitchedToHealthConnect()
                }
            } else {
                // Turning the switch off needs no answer from the activity: the change is reported
                // and passed straight to the view model.
                Segment.reportButton("wearable connect - false")

                healthConnectConnectionViewModel.handleSwitchedToEvvolor()
            }
        }
    }
    override fun getScreenName(): String {
        return "Health connect Settings"
    }
    override fun getActionBarColor(): Int {
        return R.color.status_bar_color
    }
}
