package com.evvolor.app.notification

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.IAnalytics
import com.evvolor.app.R.id
import com.evvolor.app.hp.bottomBar.BottomBarType
import com.evvolor.app.hp.bottomBar.BottomBarViewModel
import com.evvolor.app.notification.model.NotificationViewModel
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import evvolor.com.widgets.EvvolorImageView

class NotificationCenterIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var notificationsVM: NotificationViewModel

    init {
        inflate(context, R.layout.view_notification_center_icon, this)
        initView()
    }

    private fun initView() {
    }

    fun subscribeToNewNotifications(owner: ViewModelStoreOwner, viewLifecycleOwner: LifecycleOwner) {

        notificationsVM = ViewModelProvider(owner).get(NotificationViewModel()::class.java)

        // switch the icon depending on whether there are unread notifications
        notificationsVM.isNewNotification.observe(
            viewLifecycleOwner,
            object : Observer<Boolean> {
                override fun onChanged(it: Boolean) {
                    findViewById<EvvolorImageView>(R.id.notification_icon).setImageResource(
                        if (it) R.drawable.ic_top_notification_unread else R.drawable.ic_top_notification
                    )
                }
            }
        )

    }

    fun subscribeToDomainNavigation(bottomBarViewModel: BottomBarViewModel, iAnalytics: IAnalytics) {
        this.setOnClickListener {
            bottomBarViewModel.bottomBarType.value = BottomBarType.Notification
            AnalyticsUtils.reportButton("notification_center", segmentTag = iAnalytics.getSegmentTag())
        }
    }
}
