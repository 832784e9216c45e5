/*
 * Shows a dialog whose confirm button sets transition1Clicked to true on the activity-scoped
 * HealthConnectConnectionViewModel and then closes the dialog. Any observer of that LiveData in
 * the same activity receives the click.
 */
package com.evvolor.app.healthConnect

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.BaseDialogFragment
import com.evvolor.app.R
import com.evvolor.app.domains.activity.HealthConnectConnectionViewModel
import com.evvolor.core.dictionary.DictionaryButton

class HCTransition1 : BaseDialogFragment(R.layout.fragment_hc_transition1) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val healthConnectConnectionViewModel = ViewModelProvider(requireActivity()).get(HealthConnectConnectionViewModel::class.java)
        view.findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            healthConnectConnectionViewModel.transition1Clicked.value = true
            // dismissAllowingStateLoss closes the dialog even if the activity has already saved
            // its state.
            dismissAllowingStateLoss()
        }
    }
}
