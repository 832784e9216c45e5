/*
 * Checks two-way data binding for the email bottom sheet. The layout is inflated without binding
 * and wrapped in the generated BottomSheetEmailBindingImpl. Values then flow from the view model's
 * email LiveData into the edit text, and typed text flows back.
 */
package com.evvolor.app.databinding

import android.os.Looper
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.profile.email.EmailViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BottomSheetEmailBindingTest {

    @Test
    fun theEmailSheetShowsItsViewModelsEmailAndWritesTypedTextBack() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // the binding the app's mapper builds for a root tagged layout/bottom_sheet_email_0
        val root = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_email, null)
        // assertSame shows that getBinding on the root returns this very binding instance.
        val binding = BottomSheetEmailBindingImpl(null, root)
        assertSame(binding, DataBindingUtil.getBinding<BottomSheetEmailBinding>(root))

        val viewModel = EmailViewModel()
        // The binding needs a lifecycle owner to observe LiveData; without one, the email would
        // not reach the view.
        binding.lifecycleOwner = activity
        binding.setEmailViewModel(viewModel)
        viewModel.email.value = "ana@example.com"
        // The binding updates the view on a later pass, so the main looper is idled before the
        // field is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ana@example.com", binding.emailET.text.toString())

        // The typed text reaches the view model without any idling, because the write-back happens
        // as part of setText.
        binding.emailET.setText("ben@example.com")
        assertEquals("ben@example.com", viewModel.email.value)
    }
}
