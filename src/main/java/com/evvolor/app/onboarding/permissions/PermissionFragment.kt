/*
 * Skeleton for one onboarding permission step. Subclasses supply the texts, image and permission
 * name, plus how to allow and check the permission. onViewCreated fills the shared views and wires
 * the confirm button to allow(). For logged-in users it also shows a Don't allow button that opens
 * a confirmation dialog. done() stores the permission name and outcome in an activity-scoped
 * PermissionViewModel, then advances with nextSelected. onResume calls done(true) whenever the
 * permission is already granted, which is how a return from settings completes the step.
 */
package com.evvolor.app.onboarding.permissions

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorImageView

abstract class PermissionFragment(layout: Int = R.layout.permission_fragment) :
    OBBaseFragment(layout) {

    abstract val permissionName: String

    abstract fun isPermissionGranted(): Boolean

    private val TAG = "PermissionFragment"

    abstract fun allow()

    abstract fun notNowMessage(): String

    abstract val nextBtn: String
    abstract val title: String
    abstract val subtitle: String
    abstract val image: Int

    private val deniedTitle = ""
    private val deniedSubtitle = ""

    /**
     * Scoped to the activity, so all permission steps in that activity share one
     * PermissionViewModel. It is assigned in onViewCreated, so done() must not run before the view
     * exists.
     */
    private lateinit var permissionViewModel: PermissionViewModel


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        permissionViewModel = ViewModelProvider(requireActivity())[PermissionViewModel::class.java]
        val button = requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn)
        button.setTextKey(nextBtn)
        // Back and close are looked up as nullable because not every layout contains them.
        requireView().findViewById<EvvolorImageView?>(EvvolorId.backBtn)?.let { AppUtils.hide(it) }
        requireView().findViewById<EvvolorImageView?>(EvvolorId.closeBtn)?.let { AppUtils.hide(it) }
        // Title and subtitle receive already resolved text, while nextBtn is passed to setTextKey
        // as a dictionary key.
        requireView().findViewById<DictionaryTextView>(EvvolorId.permissionTitle)?.setText(title)
        requireView().findViewById<DictionaryTextView>(EvvolorId.permissionSubtitle)?.setText(subtitle)
        requireView().findViewById<ImageView?>(EvvolorId.permissionImage)?.setImageResource(image)
        val optionalButton = requireView().findViewById<DictionaryButton>(EvvolorId.optionalBtn)
        // Hidden by default; only logged-in users get the Don't allow option.
        AppUtils.hide(optionalButton)
        requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn).setOnClickListener {
            Segment.reportButton("Allow")
            allow()
        }
        if (Core.getInstance().sharedPreferences.getBoolean("LoggedIn", false)) {
            AppUtils.show(optionalButton)
            optionalButton.setTextKey("Dont_allow_button")
            requireView().findViewById<DictionaryButton>(EvvolorId.optionalBtn).setOnClickListener {
                Segment.reportButton("Not Now")
                Segment.reportActionPopupDisplayed("Not Now")
                // The dialog reuses the buttons' current labels, so a subclass that relabels
                // confirmBtn, such as to Go to settings, changes the dialog's positive button as
                // well.
                AlertDialog.Builder(requireActivity())
                    .setMessage(notNowMessage())
                    .setPositiveButton(requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn)
                        .getText().toString()) { _, _ ->
                        Segment.reportPopupButton("Not Now", "Allow")
                        // performClick runs whichever listener confirmBtn has at that moment,
                        // either allow() or the settings link.
                        requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn).performClick()
                    }
                    .setNegativeButton(requireView().findViewById<DictionaryButton>(EvvolorId.optionalBtn)
                        .getText().toString()) { _, _ ->
                        Segment.reportPopupButton("Not Now", "Not Now")
                        // Records a denial in PermissionViewModel without calling allow() or
                        // saveResult.
                        done(false)
                    }
                    .show()
            }
        }
    }

    fun done(permissionGranted: Boolean) {
        // This is Kotlin's Pair, unlike the android.util.Pair used in OSPermissionsFragment.
        permissionViewModel.setPermission(Pair(permissionName, permissionGranted))
        nextSelected()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including first display, so an already granted permission skips
        // the screen at once.
        if (isPermissionGranted()) {
            done(true)
        }
    }


}
