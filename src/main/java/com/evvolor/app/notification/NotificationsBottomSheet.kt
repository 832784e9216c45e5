package com.evvolor.app.notification

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.hp.SelectedDomain
import com.evvolor.app.hp.bottomBar.BottomBarViewModel
import com.evvolor.app.notification.adapter.NotificationAdapter
import com.evvolor.app.notification.model.NotificationViewModel
import com.evvolor.app.util.AppUtils
import kotlinx.android.synthetic.main.bottom_sheet_notifications.*

class NotificationsBottomSheet : AnalyticsBaseBottomSheet(R.layout.bottom_sheet_notifications) {

    override val forceFullScreen: Boolean = true

    lateinit var bottomBarViewModel: BottomBarViewModel

    private lateinit var ntfiViewModel: NotificationViewModel
    private lateinit var ntfiAdapter: NotificationAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //region Initialize ViewModels
        bottomBarViewModel = ViewModelProvider(requireActivity())[BottomBarViewModel::class.java]

        ntfiViewModel = ViewModelProvider(requireActivity())[NotificationViewModel()::class.java]
        //endregion

        //region Adapter initialziation
        ntfiAdapter = NotificationAdapter {
            /**
             * On Click Action when we click on an item in notifications
             */
            // mark received notification as read.
            ntfiViewModel.markAsRead(it.receivedNotification)

            // open the specified domain selected in notification
            val selectedDomain = SelectedDomain.getSelectedDomainByNotificationDomain(it.domainType)
            if (selectedDomain != null) {
                bottomBarViewModel.domainType.value = selectedDomain
            }

            dismiss()
        }.also {
            ntfiRV.apply {
                adapter = it
            }
        }
        //endregion

        //region Observe on notification list for updates
        observeNotifications()
        //endregion

        //region button listeners
        subscribeButtons()
        //endregion
    }


    private fun observeNotifications() {

        ntfiViewModel.allNotificationDb.observe(viewLifecycleOwner) {
            setViews(it)
        }

        /**
         * Observing UI updates for notifications and passing them to the adapter
         */
        ntfiViewModel.uiAllNotification.observe(viewLifecycleOwner) {

            setViews(it)

            ntfiAdapter.setList(it)
        }

    }

    private fun setViews(notificationList: List<Any>) {
        // depending if the item count > 0 or not show the empty image and text
        if (notificationList.isEmpty()) {
            ntfiEmpty.apply {
                AppUtils.show(this)
            }

            ntfiRV.apply {
                AppUtils.hide(this)
            }

        } else {
            ntfiEmpty.apply {
                AppUtils.hide(this)
            }

            ntfiRV.apply {
                AppUtils.show(this)
            }

        }
    }

    private fun subscribeButtons() {

        // mark all as read button
        ntfiMarkAsRead.apply {
            setOnClickListener {
                ntfiViewModel.markAllAsRead()
            }
        }
        // close button
        closeBtn.apply {
            setOnClickListener {
                dismiss()
            }
        }
    }

    override fun getScreenName(): String = "Notification Center"

}
