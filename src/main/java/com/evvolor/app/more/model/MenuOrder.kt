/*
 * Builds the ordered More-menu rows, with domain entries first, then the other entries and a
 * version footer. getOrder reads a stored JSON array of domain keys and maps each key through
 * getDomain, which drops unknown keys and hidden domains. When nothing is stored, or on any
 * exception, getDefaultList adds the domains in a fixed order instead, and both paths end with
 * addOthers. The object is itself the list, so each call clears and refills the same shared
 * instance and returns it.
 */
package com.evvolor.app.more.model

import androidx.fragment.app.FragmentActivity

import com.abbott.adc.freestyle.mfs.us.BuildConfig
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.educational.content.managers.EducationalLibraryManager
import com.evvolor.app.educational.lessons.view.EducationalLessonsFragment
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.features.BrandFeatures
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.features.MenuOrderFeature
import com.evvolor.app.more.adapter.MoreAdapter.MoreTypes
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.BgmOpen
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.logger.Logger

/**
 * A caller holding an earlier result sees its contents replaced by the next getOrder call.
 */
object MenuOrder : ArrayList<MoreData>() {
    /**
     * getDomain reads this for the SSO check, so getOrder sets it before anything is built.
     */
    private lateinit var activity: FragmentActivity

    fun getOrder(activity: FragmentActivity): List<MoreData> {
        // Clearing first stops rows from an earlier call piling up on the shared list.
        clear()
        this.activity = activity
        return try {
            val arrayString =
                Core.getInstance().sharedPreferences.getString("MENU_ORDER_ARRAY", null)

            if (arrayString != null) {
                val classType = Array<String>::class.java
                val domainTypes: Array<String> =
                    Gson().fromJson(arrayString, classType)
                Logger.d("MenuOrder", "menu order array: ${domainTypes.contentToString()}")

                // Keys are used in stored order, and null results are skipped. Example: ["weight",
                // "BGM", "foo"] with BGM hidden yields only the Weight row before the other
                // entries.
                domainTypes.forEach { domainType ->
                    getDomain(domainType)?.let {
                        add(it)
                    }
                }

                addOthers()
                this
            } else {
                getDefaultList()
            }
        } catch (e: Exception) {
            // Any failure, such as text that is not a JSON string array, is logged and answered
            // with the default list.
            Logger.e("MenuOrder", "stackTrace: ${e.stackTraceToString()}")
            getDefaultList()
        }
    }

    /**
     * The default order is Social, Medications, Activity, Weight, Meals, BGM, Educational, CGM,
     * and listOfNotNull removes the domains getDomain hides.
     */
    private fun getDefaultList(): List<MoreData> {
        with(this) {
            addAll(
                listOfNotNull(
                    getDomain(Domain.Social.key),
                    getDomain(Domain.Medications.key),
                    getDomain(Domain.Activity.key),
                    getDomain(Domain.Weight.key),
                    getDomain(Domain.Meals.key),
                    getDomain(Domain.BGM.key),
                    getDomain(Domain.Educational.key),
                    getDomain(Domain.CGM.key)
                )
            )
        }

        addOthers()

        return this
    }

    /**
     * Returns null for unknown keys and hidden domains. Every visibility check runs on each call,
     * whatever the key. Activity, Meals and Weight are always shown, while Social needs both the
     * SOCIAL preference and SSO for the stored activity.
     */
    private fun getDomain(domain: String): MoreData? {
        val medicationHide = !MedicationFeatures.isMedicationOpen()
        val isSocialShouldBeMerged = !(Core.getInstance().sharedPreferences.getBoolean("SOCIAL", false)
                && BrandFeatures.isUsingSSO(activity))
        val isBgmNotExist = !BgmHelpers.BgmOpen()
        val isEducationOrLessonNotExist =
            (!EducationalLessonsFragment.hasLessons())
                .and(!EducationalLibraryManager.showContent())
        val isSensorShouldNotBeActivePreviously = !CgmFeatureInstance.isFeatureAvailable()

        return if (domain == Domain.Activity.key) {
            MoreData("Navigation_activity", R.drawable.ic_activity, MoreTypes.DOMAIN)
        } else if (domain == Domain.Meals.key) {
            MoreData("Navigation_meals", R.drawable.ic_meals, MoreTypes.DOMAIN)
        } else if (domain == Domain.Weight.key) {
            MoreData("Navigation_weight", R.drawable.ic_weight, MoreTypes.DOMAIN)
        } else if (domain == Domain.Medications.key) {
            if (medicationHide) null else MoreData(
                "Navigation_medication",
                R.drawable.ic_medication,
                MoreTypes.DOMAIN
            )
        } else if (domain == Domain.BGM.key) {
            if (isBgmNotExist) null else MoreData(
                "Navigation_glucose",
                R.drawable.ic_bgm,
                MoreTypes.DOMAIN
            )
        } else if (domain == Domain.Social.key) {
            if (isSocialShouldBeMerged) null else MoreData(
                "Navigation_social",
                R.drawable.ic_community,
                MoreTypes.DOMAIN
            )
        } else if ((domain == Domain.Educational.key) || (domain == Domain.NovoLessons.key) || (domain == Domain.CDCLessons.key)) {
            if (isEducationOrLessonNotExist) null else MoreData(
                Dictionary.get("Navigation_lessons"),
                R.drawable.ic_education,
                MoreTypes.DOMAIN
            )
        } else if (domain == Domain.CGM.key) {
            if (isSensorShouldNotBeActivePreviously) null else MoreData(
                Dictionary.get("Sensor_Domain_Name"),
                R.drawable.ic_sensors_domain,
                MoreTypes.DOMAIN
            )
        } else null
    }

    /**
     * Appends, in this order: health profile and wearable when enabled, help center and settings
     * always, the two about rows when ABOUT_LINKS is on, and finally the version footer.
     */
    private fun addOthers() {
        val isShowHealthProfile = Core.getInstance().sharedPreferences.getBoolean(
            "MY_HEALTH_PROFILE",
            false
        )
        val isDirtyLogin = if (Core.getInstance().sharedPreferences.getBoolean(
                "IS_DIRTY_LOGIN",
                false
            )
        ) {
            "-dirty"
        } else ""
        Logger.d("MenuOrder", "adding to more menu MoreTypes.OTHER")

        if (isShowHealthProfile) {
            add(
                MoreData(
                    "Navigation_health_profile",
                    R.drawable.ic_health,
                    MoreTypes.OTHER
                )
            )
        }

        if (ActivityFeatures.shouldShowHealthConnect()) {
            add(
                MoreData(
                    "Navigation_wearable",
                    R.drawable.wearable_menu_icon,
                    MoreTypes.OTHER
                )
            )
        }
        add(MoreData("Navigation_help_center", R.drawable.ic_help, MoreTypes.OTHER))
        add(MoreData("Navigation_settings", R.drawable.ic_settings, MoreTypes.OTHER))
        if (MenuOrderFeature.getSubFeature("ABOUT_LINKS")) {
            add(MoreData(MedicationData.getAboutTextKey(), R.drawable.ic_about_info, MoreTypes.OTHER))
            add(
                MoreData(
                    "Navigation_about_company",
                    R.drawable.ic_about_company,
                    MoreTypes.OTHER
                )
            )
        }

        // MoreAdapter checks for image resource 0 to give this row its long-press and double-tap
        // listeners. Its text is the Version_number text with the build's version name filled in,
        // plus "-dirty" when IS_DIRTY_LOGIN is set.
        add(
            MoreData(
                Dictionary.get("Version_number").replacePlaceHolder(
                    BuildConfig.VERSION_NAME,
                ) + isDirtyLogin,
                0,
                MoreTypes.FOOTER
            )
        )
    }

    /**
     * These keys are the strings stored in MENU_ORDER_ARRAY, and getDomain matches them by exact
     * equality.
     */
    enum class Domain(val key: String) {
        Activity("physical_activity"),
        Meals("MEALS_TRACKING_2_0"),
        Weight("weight"),
        Medications("MEDICATION_TRACKING"),
        BGM("BGM"),
        Social("SOCIAL"),
        Educational("EDUCATIONAL_CONTENT"),
        NovoLessons("NOVO_SAXENDA_LESSONS"),
        CDCLessons("CDC_EXTENDED_LESSONS"),
        CGM("CGM")
    }
}
