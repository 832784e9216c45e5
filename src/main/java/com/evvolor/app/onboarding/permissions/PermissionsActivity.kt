/*
 * Sets fragements_container as its content view on creation and does nothing else; it holds no
 * state of its own.
 */
package com.evvolor.app.onboarding.permissions

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.abbott.adc.freestyle.mfs.us.R

class PermissionsActivity: FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragements_container)
    }
}
