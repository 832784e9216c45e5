/*
 * Base class for domain screens. After the view is created, it gets the bottom bar view model from
 * the activity and connects the notification center icon to new notifications and domain
 * navigation. It then runs an overridable redirect hook. Back presses are handed to the activity,
 * and each resume sets the analytics segment tag before the superclass resume runs.
 */
package com.evvolor.app.domains

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.app.ActionBarFragment
import com.evvolor.app.R
import com.evvolor.app.hp.bottomBar.BottomBarViewModel
import com.evvolor.app.notification.NotificationCenterIcon

abstract class DomainFragment(@LayoutRes layoutId: Int) : ActionBarFragment(layoutId) {
    protected lateinit var bottomBarViewModel: BottomBarViewModel

    override fun getOnBackPress(): () -> Unit = {
        requireActivity().onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to the activity, so all domain fragments share one instance. It
        // must be assigned before setupNotificationButton, which passes it to the icon.
        bottomBarViewModel = ViewModelProvider(requireActivity()).get(BottomBarViewModel::class.java)

        setupNotificationButton()
        handleRedirect()
    }

    private fun setupNotificationButton() {
        requireView().findViewById<NotificationCenterIcon>(R.id.notificationCenter).subscribeToNewNotifications(
            this,
            viewLifecycleOwner
        )

        requireView().findViewById<NotificationCenterIcon>(R.id.notificationCenter).subscribeToDomainNavigation(
            bottomBarViewModel,
            this
        )
    }

    open fun handleRedirect() {}

    override fun getActionBarColor(): Int =
        com.abbott.adc.freestyle.mfs.us.R.color.status_bar_color

    override fun onResume() {
        AppSegment.getInstance().setTag(segmentTag)
        super.onResume()
    }
}
