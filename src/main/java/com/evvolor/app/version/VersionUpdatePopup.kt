/*
 * Shows a non-cancelable dialog whose title, body and button texts come from dictionary keys
 * carried by the given VersionStatus. The primary button opens the app's store page. The later
 * button, visible only for Notify, stores a per-version flag that checkVersions reads to stop
 * prompting. Both buttons then dismiss the dialog.
 */
package com.evvolor.app.version

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id
import com.evvolor.app.util.PersistentDataManager
import com.evvolor.app.version.managers.VersionManager
import com.evvolor.app.version.model.VersionStatus
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logger.Logger

class VersionUpdatePopup(
    private val context: Context,
    private val status: VersionStatus,
    private val packageName: String
): Dialog(context, android.R.style.ThemeOverlay) {

    override fun show() {
        // The window feature must be requested before setContentView adds content, and initView
        // needs the layout in place to find its views.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.version_update_popup)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses cannot close it, so a Force prompt leaves only the update button.
        setCancelable(false)
        initView()
        super.show()
    }

    private fun initView(){
        findViewById<DictionaryTextView>(id.dialog_title).setTextKey(status.titleKey)
        findViewById<DictionaryTextView>(id.dialog_body).setTextKey(status.bodyKey)
        findViewById<DictionaryButton>(id.primaryButton).apply {
            setTextKey(status.buttonKey)
            setOnClickListener {
                handleUpdate()
                dismiss()
            }
        }
        findViewById<DictionaryButton>(id.optionButton).apply {
            visibility = if (status == VersionStatus.Notify) View.VISIBLE else View.GONE
            setTextKey("Force_update_later_button")
            setOnClickListener {
                handleUpdateLater()
                dismiss()
            }
        }
    }

    private fun handleUpdateLater() {
        val currentVersion = VersionManager.getInstance().getAppVersionReduced()
        val key = "FORCE_UPDATE_SHOWED_$currentVersion"
        // Built from the reduced version, so builds whose names differ only by a removed suffix
        // share one flag.
        PersistentDataManager.getInstance().edit().putBoolean(key, true).apply()
        Logger.d("FORCE UPDATE","'later' button pressed for: $currentVersion")
    }

    private fun handleUpdate(){
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        } catch (e: ActivityNotFoundException) {
            // Reached when no app handles the market scheme; the web store page opens instead,
            // with NEW_TASK because the context need not be an Activity.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        }
    }
}
