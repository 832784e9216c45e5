package com.evvolor.app.onboarding

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.app.api.request.onboarding.ResetOnboarding
import com.evvolor.app.api.request.onboarding.SetOnboardingPhase
import com.evvolor.app.domains.activity.AddedCustomActivities
import com.evvolor.app.features.BrandFeatures
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.onboarding.model.FlowModel
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.weightlib.db.WaistDatabase
import com.evvolor.weightlib.db.WeightDatabase
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class OnboardingViewModel : ViewModel() {

    /**
     * Each call returns a new LiveData that this request's callback fills, so observers of an
     * earlier call never see this result.
     */
    fun restartOnboarding(): MutableLiveData<Resource<String>> {
        val data = MutableLiveData<Resource<String>>()
        val apiRequest: ApiRequest<JSONObject> = ResetOnboarding()
        apiRequest.enqueue(RenewTokenCallback(SendDataCallbackWithResult(data), apiRequest))
        return data
    }

    /**
     * The language is captured before clearing and set again at the end, so the reset leaves the
     * dictionary language unchanged.
     */
    fun clearShortOnboardingData() {
        val language = Dictionary.Language.findById(Dictionary.getLanguageId())
        val sharedPreferences = Core.getInstance().sharedPreferences
        val editor = sharedPreferences.edit()
        // Per-screen keys are "selected:" and "selectedIndexes:" plus the screen class's simple
        // name. Every screenMap value must be a Class, or the cast throws.
        val iterator: Iterator<*> = FlowModel.screenMap.values.iterator()
        while (iterator.hasNext()) {
            editor.remove(
                "selected:" +
                        (iterator.next() as Class<*>).simpleName
            )
        }
        val indexesIterator: Iterator<*> = FlowModel.screenMap.values.iterator()
        while (indexesIterator.hasNext()) {
            editor.remove(
                "selectedIndexes:" +
                        (indexesIterator.next() as Class<*>).simpleName
            )
        }
        editor.remove("FLOW_PASSED_PATH_SOB")
        editor.remove("REGISTRATION_FLOW_KEY")
        editor.apply()
        // With forced domains, the current domain and subdomain are kept as they are. Otherwise
        // both go back to None.
        if (BrandFeatures.getSubFeature("FORCE_SELECTED_DOMAINS")) {
            val subDomain = DomainOptions.selectedSubdomain
            DomainOptions.selectedDomain = DomainOptions.selectedDomain
            DomainOptions.selectedSubdomain = subDomain
        } else {
            DomainOptions.selectedDomain = DomainOptions.None
            DomainOptions.selectedSubdomain = DomainOptions.None
        }
        Dictionary.setLanguage(language)
    }

    /**
     * The disposable from the background clear is dropped on purpose.
     */
    @SuppressLint("CheckResult")
    fun clearOnboardingData() {
        val language = Dictionary.Language.findById(Dictionary.getLanguageId())

        val sharedPreferences = Core.getInstance().sharedPreferences
        val editor = sharedPreferences.edit()
        for (screen in FlowModel.screenMap.values) {
            editor.remove("selected:" + screen!!.simpleName)
        }
        for (screen in FlowModel.screenMap.values) {
            editor.remove("selectedIndexes:" + screen!!.simpleName)
        }
        editor.remove("IS_GO_TO_SUMMARY_SCREEN")
        editor.remove("FLOW_PASSED_PATH")

        editor.remove("REGISTRATION_FLOW_KEY")
        // commit() on the last remove writes every removal above synchronously on the calling
        // thread.
        editor.remove("KEY_IS_SYNCING_SCALE").commit()
        AddedCustomActivities.clear()
        // Unlike the short reset, forced domains here are set to Weight and Medications rather
        // than kept.
        if (BrandFeatures.getSubFeature("FORCE_SELECTED_DOMAINS")) {
            DomainOptions.selectedDomain = DomainOptions.Weight
            DomainOptions.selectedSubdomain = DomainOptions.Medications
        } else {
            DomainOptions.selectedDomain = DomainOptions.None
            DomainOptions.selectedSubdomain = DomainOptions.None
        }
        // Profile fields return to fixed defaults and are cached before the database clear starts.
        val instance = UserEvvolor.getInstance()
        instance.setHeightUser(0f)
        instance.setWeightUser(70f)
        instance.setWaistUser(100f)
        instance.setInitialWaist(0f)
        instance.zipCode = null
        UserEvvolor.saveToCache()
        // The clear runs on the io scheduler and nothing observes it. This method returns before
        // the tables are empty, and errors are not handled here.
        io.reactivex.Completable.fromAction { clearAllDatabases() }.subscribeOn(Schedulers.io()).subscribe()

        Dictionary.setLanguage(language)
    }

    private fun clearAllDatabases() {
        WeightDatabase.getInstance().clearAllTables()
        WaistDatabase.getInstance().clearAllTables()
        MealsDatabase.getInstance().clearAllTables()
    }

    /**
     * The result goes to an EmptyCallback, so the caller learns nothing about success.
     */
    fun setCheckpoint(nextScreenNum: String) {
        val apiRequest = SetOnboardingPhase(nextScreenNum)
        val renewTokenCallback = RenewTokenCallback(EmptyCallback<JSONObject>(), apiRequest)
        apiRequest.enqueue(SaveCallback(renewTokenCallback, apiRequest))
    }

    fun sendPOBDataToServer() {
        if (MedicationFeatures.isMedicationOpen()) {
            MedicationFeatures.requestUserGoals()
        }
    }
}
