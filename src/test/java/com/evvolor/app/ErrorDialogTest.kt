/*
 * Exercises ErrorDialog inside a bare AppCompatActivity. The connection-error helper must show the
 * dictionary title, body and OK text with the connection badge, and must close when OK is tapped.
 * A general dialog that is cancelled with no optional button must still run its primary action
 * exactly once. Each test reads the dialog it just showed through ShadowDialog.getLatestDialog.
 */
package com.evvolor.app

import android.graphics.Color
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.frames
import com.evvolor.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ErrorDialogTest {

    @Test
    fun theConnectionErrorShowsItsTextsAndBadgeAndClosesOnOk() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ErrorDialog.showInternetConnectionErrorDialog(activity)
        frames()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(Dictionary.get("Connection_error_title"), dialog.findViewById<DictionaryTextView>(R.id.dialog_title).text.toString())
        assertEquals(Dictionary.get("Connection_error_text"), dialog.findViewById<DictionaryTextView>(R.id.dialog_body).text.toString())
        // createdFromResId is the resource id the drawable was loaded from, compared here with the
        // connection type's drawable id.
        val badge = shadowOf(dialog.findViewById<ImageView>(R.id.imgDialogError).drawable).createdFromResId
        assertEquals(ErrorTypes.CONNECTION.drawableId, badge)

        // OK reads in a colour that shows on the dialog
        val ok = dialog.findViewById<DictionaryButton>(R.id.primaryButton)
        assertEquals(Dictionary.get("Ok_button"), ok.text.toString())
        // This only rules out white text; the exact colour is not checked.
        assertNotEquals(Color.WHITE, ok.currentTextColor)
        ok.tap()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancellingWithoutAnOptionalButtonRunsThePrimaryAction() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var clicked = 0
        ErrorDialog(activity, ErrorTypes.GENERAL, "Title", "Body", "OK", onClick = { clicked++ }).showDialog()

        // cancel takes the path of back or an outside touch, not a button click.
        ShadowDialog.getLatestDialog().cancel()
        // Runs the posted work so the cancel handling has finished before the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, clicked)
    }
}
