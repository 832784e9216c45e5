/*
 * Builds a debug bottom sheet that dismisses itself, and can recreate the hosting activity, when
 * its content reports back. DebugBottomSheet hosts DebugFragment, which shows user identifiers
 * that copy to the clipboard when their row is tapped. It also offers a label-mode picker backed
 * by the DictionaryTools flags and actions for logs, post-onboarding, open features and a forced
 * crash. The Open Features button swaps in DebugFeaturesFragment and reveals the sheet's back
 * button, which swaps a fresh DebugFragment back in. Of the listener calls, only saving the label
 * config passes true, so only that path recreates the activity.
 */
package com.evvolor.app.lib

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat

import com.evvolor.app.R
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.features.EvvolorFeature
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.pob.POBManager
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.Helpers
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTools
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.utils.GreaterThenZeroOr

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class DebugBottomSheet : BaseBottomSheet() {

    /**
     * A factory rather than a single instance, so every swap back to the main page gets a newly
     * built DebugFragment wired to the same dismiss-and-maybe-recreate callback.
     */
    private val debugFragment: () -> DebugFragment = {
        DebugFragment {
            dismiss()
            // Recreating after dismiss rebuilds the activity's views, so label flags just changed
            // in DictionaryTools show up on screen. With false the sheet only closes.
            if (it) activity?.recreate()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        replaceFragment(debugFragment())
    }

    /**
     * Called by DebugFragment after it swaps in the features page. The back button stays hidden
     * until then, and tapping it restores the main page and hides itself again.
     */
    fun showBack() {
        baseBackBtn?.let { AppUtils.show(it) }
        baseBackBtn?.setOnClickListener {
            replaceFragment(debugFragment())
            baseBackBtn?.let { it1 -> AppUtils.hide(it1) }
        }
    }

    /**
     * The listener receives true only from the save-config button. The send-logs action and a
     * post-onboarding long press on the home page pass false.
     */
    class DebugFragment(private val listener: (Boolean) -> Unit = {}) :
        BaseBottomSheetFragment(R.layout.bottom_sheet_debug) {
        override fun getAppScreenName(): String = "Debug"

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Labels are set up before user data and actions. All steps look views up through
            // requireView(), so they must run after the view exists, as they do here.
            initUILabels()
            initUserData()
            initVersion()
            initActions()
        }

        private fun initActions() {

            requireView().findViewById<TextView>(R.id.sendLogs).setOnClickListener {
                Helpers.sendEmailLog(
                    requireContext()
                )
                listener(false)
            }

            // A plain tap only explains how to use the button. The actual action is bound to the
            // long press below.
            requireView().findViewById<TextView>(R.id.showPOB).setOnClickListener {
                Toast.makeText(
                    context,
                    "Make sure to be on HP, then long press to show",
                    Toast.LENGTH_LONG
                ).show()
            }

            requireView().findViewById<TextView>(R.id.showPOB).setOnLongClickListener {
                // Post-onboarding can only be shown from the home page activity. Elsewhere the
                // sheet stays open and a toast is shown instead.
                if (requireActivity() is HomePageActivity) {
                    listener(false)
                    with(POBManager) { (requireActivity() as HomePageActivity).showPostOnboarding(true) }
                } else {
                    Toast.makeText(
                        context,
                        "Not supported in here, move to HP",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Returning true consumes the long press, so the tap toast above does not also
                // fire when the finger lifts.
                true
            }

            requireView().findViewById<TextView>(R.id.updateOF).setOnClickListener {
                // The request runs on an IO thread and its result is ignored. The sheet stays open
                // and no listener call is made.
                Completable.fromAction { OpenFeaturesManager.getInstance().request(false) }
                    .subscribeOn(Schedulers.io()).subscribe()
            }

            requireView().findViewById<TextView>(R.id.crashApp).setOnClickListener {
                // Deliberately crashes the app
                val i = 5 / 0
            }

            // Both casts rely on this fragment being hosted by the DebugBottomSheet through
            // replaceFragment. The first swaps the page and the second reveals the back button.
            requireView().findViewById<Button>(R.id.openFeatures).setOnClickListener {
                (parentFragment as BaseBottomSheet).replaceFragment(DebugFeaturesFragment())
                (parentFragment as DebugBottomSheet).showBack()
            }
        }

        private fun initVersion() {
            requireView().findViewById<TextView>(R.id.version).text = "122.100.406 (10143)"
        }

        private fun initUILabels() {
            // Each radio button is checked only for its exact flag combination. If both flags are
            // true, none is checked and selected below falls back to General.
            requireView().findViewById<RadioButton>(R.id.general).isChecked =
                !DictionaryTools.isShowLocalizationKey && !DictionaryTools.isShowSegmentKey
            requireView().findViewById<RadioButton>(R.id.localization).isChecked =
                DictionaryTools.isShowLocalizationKey && !DictionaryTools.isShowSegmentKey
            requireView().findViewById<RadioButton>(R.id.segment).isChecked =
                !DictionaryTools.isShowLocalizationKey && DictionaryTools.isShowSegmentKey
            // This mirrors the radio logic above. For example, isShowLocalizationKey true and
            // isShowSegmentKey false gives Localization, while both true gives General, so saving
            // resets both flags to false.
            selected = when {
                DictionaryTools.isShowLocalizationKey && !DictionaryTools.isShowSegmentKey -> UILabelSelection.Localization
                !DictionaryTools.isShowLocalizationKey && DictionaryTools.isShowSegmentKey -> UILabelSelection.Segment
                else -> UILabelSelection.General
            }


            // Taps only record the choice. Nothing reaches DictionaryTools until save is pressed.
            requireView().findViewById<RadioButton>(R.id.general).setOnClickListener {
                selected = UILabelSelection.General
            }

            requireView().findViewById<RadioButton>(R.id.localization).setOnClickListener {
                selected = UILabelSelection.Localization
            }

            requireView().findViewById<RadioButton>(R.id.segment).setOnClickListener {
                selected = UILabelSelection.Segment
            }
            requireView().findViewById<Button>(R.id.saveConfig).setOnClickListener {
                // Each option sets both flags, so at most one of them is ever left true by a save.
                when (selected) {
                    UILabelSelection.General -> {
                        DictionaryTools.isShowLocalizationKey = false
                        DictionaryTools.isShowSegmentKey = false
                    }
                    UILabelSelection.Localization -> {
                        DictionaryTools.isShowLocalizationKey = true
                        DictionaryTools.isShowSegmentKey = false
                    }
                    UILabelSelection.Segment -> {
                        DictionaryTools.isShowLocalizationKey = false
                        DictionaryTools.isShowSegmentKey = true
                    }
                }
                // Passing true makes the sheet dismiss and then recreate the activity.
                listener(true)
            }
        }

        /**
         * Set from the current flags when the labels are initialised, so pressing save without
         * tapping a radio button keeps the checked setting.
         */
        private var selected = UILabelSelection.General

        enum class UILabelSelection {
            General, Localization, Segment
        }

        // Each row's text is filled from the current user and preferences when the view is
        // created. Values changed afterwards are not shown until the page is rebuilt.
        private fun initUserData() {
            setAccessCode()
            setEmail()
            setUserID()
            setAPNSToken()
            setLocalizationVersion()
            setAccessToken()
        }

        private fun setLocalizationVersion() {
            // The click handler reads the TextView's text at tap time. The whole row copies
            // whatever is shown, including an empty string when no value was stored.
            requireView().findViewById<LinearLayout>(R.id.localizationRow).setOnClickListener {
                val field = requireView().findViewById<TextView>(R.id.localizationVersion)
                copyToClipboard(field)
            }
            requireView().findViewById<TextView>(
                R.id.localizationVersion
            ).text = Dictionary.get("App_version")
        }

        private fun setAccessCode() {
            requireView().findViewById<LinearLayout>(R.id.accessCodeRow).setOnClickListener {
                val field = requireView().findViewById<TextView>(R.id.accessCode)
                copyToClipboard(field)
            }
            requireView().findViewById<TextView>(
                R.id.accessCode
            ).text = UserEvvolor.getInstance().accessCode
        }

        private fun setAccessToken() {
            requireView().findViewById<TextView>(
                R.id.accessToken
            ).text = UserEvvolor.getInstance().token
            requireView().findViewById<LinearLayout>(R.id.accessTokenRow).setOnClickListener {
                val field = requireView().findViewById<TextView>(R.id.accessToken)
                copyToClipboard(field)
            }
        }

        private fun setUserID() {
            requireView().findViewById<LinearLayout>(R.id.userIdRow).setOnClickListener {
                val field = requireView().findViewById<TextView>(R.id.userId)
                copyToClipboard(field)
            }
            requireView().findViewById<TextView>(
                R.id.userId
            ).text = UserEvvolor.getInstance().userId
        }

        private fun setEmail() {
            requireView().findViewById<LinearLayout>(R.id.emailRow).setOnClickListener {
                val field = requireView().findViewById<TextView>(R.id.email)
                copyToClipboard(field)
            }
            requireView().findViewById<TextView>(
                R.id.email
            ).text = UserEvvolor.getInstance().id
        }

        private fun setAPNSToken() {
            requireView().findViewById<LinearLayout>(R.id.apnsTokenRow).setOnClickListener {
                val field = requireView().findViewById<TextView>(R.id.apnsToken)
                copyToClipboard(field)
            }
            requireView().findViewById<TextView>(
                R.id.apnsToken
            ).text = evvolorPreferences.getString("apns_token", "")
        }

        private fun copyToClipboard(
            field: TextView
        ) {
            val clipboard =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text is the field's current CharSequence. The clip label is a fixed
            // string.
            val clip = ClipData.newPlainText("label", field.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Lists one switch per EvvolorFeature instance that passes the GreaterThenZeroOr check on its
     * localFeatureName. Toggling a switch writes debugEnabled at once, with no save step.
     */
    class DebugFeaturesFragment :
        BaseBottomSheetFragment(R.layout.debug_features_layout) {

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
        }

        private fun initView() {
            val instances = EvvolorFeature.getInstances()

            for (instance in instances) {
                // Instances for which GreaterThenZeroOr returns null get no switch at all.
                instance.localFeatureName.GreaterThenZeroOr()?.let {
                    SwitchCompat(requireContext()).apply {
                        // Padding is given in pixels at the start edge, so it mirrors in
                        // right-to-left layouts.
                        setPaddingRelative(20, 0, 0, 0)
                        // Readable label from the class name, e.g. "FooBarFeature" -> "Foo Bar"
                        instance::class.java.simpleName.replace("([a-z])([A-Z])".toRegex(), "$1 $2")
                            .replace("Feature", "").replace("Instance", "")
                            .also { text = it }
                        isChecked = instance.debugEnabled
                        // Only unchecked switches get a colour, green when the feature is locally
                        // available and red otherwise. The colour is set once and is not updated
                        // when the switch is toggled later.
                        if (!isChecked) setBackgroundColor(
                            context.getColor(
                                if (instance.isFeatureLocalAvailable()) {
                                    R.color.bg_light_green
                                } else {
                                    R.color.red_200
                                }
                            )
                        )

                        // The new state is written straight to the instance. The activity is not
                        // recreated from this page.
                        setOnCheckedChangeListener { _, isChecked ->
                            instance.debugEnabled = isChecked
                        }
                    }.also {
                        // Switches are appended in the order getInstances returns them.
                        requireView().findViewById<LinearLayout>(R.id.container).addView(it)
                    }
                }
            }
        }
    }
}
