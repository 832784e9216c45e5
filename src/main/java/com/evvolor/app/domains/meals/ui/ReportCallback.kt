/*
 * Registers an activity-result launcher that turns a successful result into an
 * EvvolorBarSegmentItem for the caller's callback. The caller uses the returned launcher to start
 * the Intent. Registration goes through registerForActivityResult, which has to happen before the
 * activity is started.
 */
package com.evvolor.app.domains.meals.ui

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.evvolor.app.view.EvvolorBarSegmentItem

object ReportCallback {
    fun registerLauncher(activity: AppCompatActivity, callback: (EvvolorBarSegmentItem) -> Unit): ActivityResultLauncher<Intent> {
        return activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val text = result.data?.getStringExtra("TEXT_KEY")
                val name = result.data?.getStringExtra("NAME")
                val itemName = result.data?.getStringExtra("ITEM_NAME")
                val tag = result.data?.getStringArrayListExtra("TAG")
                // The callback runs only when all four extras are present; a result missing any of
                // them, or one that is not RESULT_OK, is dropped without notice.
                if (text != null && name != null && itemName != null && tag != null) {
                    callback(EvvolorBarSegmentItem(text, name, itemName, tag))
                }
            }
        }
    }
}
