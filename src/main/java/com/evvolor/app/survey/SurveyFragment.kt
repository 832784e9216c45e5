/*
 * Embeds the survey SDK's fragment in a bottom-bar screen. On view creation it reads the survey
 * domain and token from shared preferences and builds an SsSurvey tagged with the current user's
 * id. It then places the SDK fragment into its own container.
 */
package com.evvolor.app.survey

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View

import com.dalnovia.ss_android_sdk.SsSurvey
import com.dalnovia.ss_android_sdk.SsSurveyFragment
import com.evvolor.app.domains.BottomBarDomainFragment
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor

import com.abbott.adc.freestyle.mfs.us.R

class SurveyFragment : BottomBarDomainFragment(R.layout.fragment_survey) {
    private val TAG: String = "SurveyFragment"
    private var survey: SsSurvey? = null
    override fun getScreenName() = "Survey"

    @SuppressLint("CheckResult", "ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val preferences: SharedPreferences = Core.getInstance().sharedPreferences

        // Survey Sparrow SDK initialise
        val domainName = preferences.getString("survey_sparrow_domain_key", null)
        val domainToken = preferences.getString("survey_sparrow_token_key", null)

        // Either preferences key may be missing, in which case null is passed to SsSurvey in its
        // place. The user_id custom parameter attaches the current user's id to the survey.
        survey = SsSurvey(domainName, domainToken).addCustomParam(
            SsSurvey.CustomParam(
                "user_id",
                UserEvvolor.getInstance().id
            )
        )
        // The survey must be set on the SDK fragment before the transaction adds it.
        val fragment = SsSurveyFragment()
        fragment.setSurvey(survey)
        // The SDK fragment goes into this fragment's child fragment manager, and each onViewCreated call
        // replaces the one in R.id.surveyContainer.
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.surveyContainer, fragment)
        transaction.commit()
    }

    override fun getTitle() = ""

    override fun getActionBarColor() = R.color.status_bar_color

    companion object
}
