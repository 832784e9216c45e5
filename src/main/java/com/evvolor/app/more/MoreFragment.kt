/*
 * Shows the More tab menu. On view creation it hides the notification center icon and builds a
 * MoreAdapter over the list from MenuOrder. The adapter's click handler routes each item by its
 * icon resource to a domain fragment, a web page, the help center or an e-mailed log. The list is
 * read again from MenuOrder each time EducationalRecommendationsManager.hide emits. Pending
 * educational data is applied when the fetch subscription reports true.
 */
package com.evvolor.app.more

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.api.Api
import com.evvolor.app.domains.BottomBarDomainFragment
import com.evvolor.app.domains.activity.ActivityDomainFragment
import com.evvolor.app.domains.bgm.ui.BgmDomainFragment
import com.evvolor.app.domains.cgm.CgmDomainFragment
import com.evvolor.app.domains.medication.ui.domain.MedicationDomainFragment
import com.evvolor.app.domains.weight.WeightDomainFragment
import com.evvolor.app.educational.EducationalDomainFragment
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.features.CommunityFeatures
import com.evvolor.app.healthConnect.HCSettingsFragment
import com.evvolor.app.healthProfile.HealthProfileFragment
import com.evvolor.app.more.adapter.MoreAdapter
import com.evvolor.app.more.model.MenuOrder
import com.evvolor.app.more.model.MoreData
import com.evvolor.app.notification.NotificationCenterIcon
import com.evvolor.app.presentation.common.view.HavingAProblemLinkView
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.settings.SettingsFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.Helpers
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary

class MoreFragment : BottomBarDomainFragment(R.layout.fragment_more) {
    override fun getTitle() = "Tab_navigation_more"

    override fun getActionBarColor() = R.color.status_bar_color

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ntIcon = requireView().findViewById<NotificationCenterIcon>(R.id.notificationCenter)
        AppUtils.hide(ntIcon)
        // Registered before moreAdapter is assigned below. LiveData only delivers once the view
        // lifecycle is at least started, which comes after onViewCreated, so the lateinit adapter
        // is already set when this first runs.
        EducationalRecommendationsManager.hide.observe(viewLifecycleOwner) {
            moreAdapter.updateList(moreList)
        }

        // Items are told apart only by imageRes. Two items sharing an icon take the same branch,
        // and an icon not matched here does nothing on tap.
        moreAdapter = MoreAdapter(activity as? EvvolorActivity, moreList) { moreItem: MoreData ->
            when(moreItem.imageRes) {
                R.drawable.ic_help -> {
                    // Unlike the other branches, the help item reports no Segment button event.
                    HavingAProblemLinkView.openHelpCenter(requireActivity())
                }

                R.drawable.ic_bgm -> {
                    Segment.reportButton("bgm")
                    addFragment(activity, BgmDomainFragment())
                }

                R.drawable.ic_weight -> {
                    Segment.reportButton("weight")
                    addFragment(activity, WeightDomainFragment())
                }

                R.drawable.ic_health -> {
                    Segment.reportButton("health")
                    addFragment(activity, HealthProfileFragment())
                }

                R.drawable.ic_medication -> {
                    Segment.reportButton("medication")
                    addFragment(activity, MedicationDomainFragment())
                }

                R.drawable.ic_activity -> {
                    Segment.reportButton("activity")
                    addFragment(activity, ActivityDomainFragment())
                }

                R.drawable.ic_meals -> {
                    Segment.reportButton("meals")
                    addFragment(activity, NutritionDomainFragment())
                }

                R.drawable.ic_education -> {
                    Segment.reportButton("education")
                    addFragment(activity, EducationalDomainFragment())
                }

                R.drawable.ic_sensors_domain -> {
                    Segment.reportButton("sensors_domain")
                    addFragment(activity, CgmDomainFragment())
                }

                R.drawable.ic_community -> {
                    Segment.reportButton("social")
                    // Sends the stored SSO access token as a bearer authorization header. If the
                    // token key is absent the header is just "bearer ", and a null community URL
                    // is passed as an empty string.
                    WebActivity.openWebPage(
                        requireActivity(),
                        Dictionary.get(moreItem.textKey),
                        CommunityFeatures.communityUrl ?: "",
                        "Social Webpage",
                        hashMapOf("authorization" to "bearer ${Core.getInstance().sharedPreferences.getString("login_sso_access_token", "")}")
                    )
                }

                R.drawable.wearable_menu_icon -> {
                    Segment.reportButton("wearables")
                    addFragment(activity, HCSettingsFragment())
                }

                R.drawable.ic_settings -> {
                    Segment.reportButton("settings")
                    addFragment(activity, SettingsFragment())
                }

                R.drawable.ic_about_info -> {
                    Segment.reportButton("about")
                    WebActivity.openWebPage(
                        requireActivity(),
                        Dictionary.get(moreItem.textKey),
                        Api.aboutUrl,
                        "About"
                    )
                }

                R.drawable.ic_about_company -> {
                    Segment.reportButton("about company")
                    WebActivity.openWebPage(
                        requireActivity(),
                        Dictionary.get(moreItem.textKey),
                        Api.aboutCompanyUrl,
                        "About Company"
                    )
                }

                // Item without an icon sends the log by e-mail
                0 -> {
                    Helpers.sendEmailLog(requireContext())
                }

            }
        }

        requireView().findViewById<RecyclerView>(R.id.moreRV).also {
            it.adapter = moreAdapter
        }

        // Tied to the view lifecycle like the hide observer; only a true value applies the pending
        // recommendations, and false is ignored.
        EducationalRecommendationsManager.subscribeToFetchAction(viewLifecycleOwner) {
            if (it)
                EducationalRecommendationsManager.applyPendingData()
        }
    }

    override fun getScreenName(): String =
        "Main Menu"

    /**
     * Set only in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var moreAdapter: MoreAdapter

    /**
     * A getter, not a stored list, so each access calls MenuOrder.getOrder again and the hide
     * observer gets a fresh order. It needs an attached activity, because requireActivity throws
     * otherwise.
     */
    private val moreList: List<MoreData>
        get() = MenuOrder.getOrder(requireActivity())
}
