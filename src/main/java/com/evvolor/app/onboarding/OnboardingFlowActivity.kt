/*
 * Runs onboarding as a chain of fragment screens described by a FlowModel that is read from
 * preferences as JSON. onCreate restores the flow, the last shown screen key and the back stack of
 * passed keys, then shows a screen through setCurrentItem. setCurrentItem swaps the fragment and
 * records the key; nextSelected may send the screen's data through a registration view model
 * before moving on, and on the last screen finishes onboarding and opens the home page. Back
 * presses pop keys from the PassedScreens singleton, which writes itself to FLOW_PASSED_PATH.
 * Separate observers handle logout, forced session ejection, a delete-account deep link and an
 * offer to restart onboarding.
 */
package com.evvolor.app.onboarding

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.EvvolorPreferences
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.features.DigitalConsentFeatureInstance
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.legal.delete.DeleteAccountBottomSheet
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.FlowModel
import com.evvolor.app.onboarding.permissions.PermissionViewModel
import com.evvolor.app.onboarding.viewModels.BaseRegistrationViewModel
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.settings.LogoutManager
import com.evvolor.app.util.lifecycle.runOnAppResume
import com.evvolor.app.version.checkVersions
import com.evvolor.app.view.EvvolorLoadingView
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.putAny
import com.evvolor.logger.Logger
import com.evvolor.notifications.ClientSideNotificationsManager
import java.util.ArrayDeque

val onboardingTag = arrayListOf("onboarding")

/**
 * Screen navigation goes through the overrides nextSelected, goToSpecific, backSelected and
 * onDismiss, plus onBackPressed.
 */
open class OnboardingFlowActivity:EvvolorActivity(R.layout.activity_registration_flow), OBBaseFragment.OnScreenCompletedListener {
    lateinit var onboardingViewmodel: OnboardingViewModel
    // Holds the key of the screen now shown. It stays unset until the first setCurrentItem, which
    // tests it with isInitialized to tell the first screen from later ones.
    lateinit var currentScreenNum: String
    lateinit var permissionViewModel: PermissionViewModel
    // Set together with currentScreenNum in setCurrentItem, so reading it before the first screen
    // is shown throws UninitializedPropertyAccessException.
    lateinit var currentScreen: FlowModel.Screen
    // Stays null when no FLOW_MODEL string is saved. setCurrentItem then fails on its non-null
    // assertion.
    internal var flow : FlowModel? = null
    // Used only by the logout observer. The restart dialog and nextSelected use the in-layout
    // EvvolorLoadingView through showLoading instead.
    private var loadingDialog: EvvolorLoadingDialog? = null

    override val TAG: String = "OnboardingFlowActivity"
    // Builds a new list on each call, so callers may change it freely.
    override fun getSegmentTag(): ArrayList<String> {
        return ArrayList(mutableListOf("onboarding"))
    }


    companion object

    /** Back stack of passed screen keys, persisted on every change. */
    object PassedScreens: ArrayDeque<String>(){
        override fun contains(element: String) = super.contains(element)

        override fun remove(element: String): Boolean {
            return super.remove(element)
        }

        override val size: Int
            get() = super.size

        /**
         * Writes the whole deque to preferences after the add and returns what the superclass
         * returned.
         */
        override fun addAll(elements: Collection<String>): Boolean {
            val r = super.addAll(elements)
            EvvolorPreferences.edit()
                .putAny("FLOW_PASSED_PATH", this)
                ?.apply()
            return r
        }

        /**
         * An element equal to the head is ignored, so the same key is never stacked twice in a
         * row. peek() returns null on an empty deque, so the first push always goes in.
         * Preferences are written only when something was pushed.
         */
        override fun push(element: String) {
            if (peek() != element) {
                super.push(element)
                EvvolorPreferences.edit()
                    .putAny("FLOW_PASSED_PATH", this)
                    ?.apply()
            }
        }
        /**
         * Throws NoSuchElementException when empty, which is why every caller checks isEmpty()
         * first. The shortened deque is saved after the removal.
         */
        override fun pop(): String {
            val returnItem = super.pop()
            EvvolorPreferences.edit()
                .putAny("FLOW_PASSED_PATH", this)
                ?.apply()
            return returnItem
        }

        /**
         * Saves the now empty deque, so a later onCreate restores no passed screens.
         */
        override fun clear() {
            super.clear()
            EvvolorPreferences.edit()
                .putAny("FLOW_PASSED_PATH", this)
                ?.apply()
        }
    }

    // Shows the screen with key name and makes it current. On a forward move, the key being left
    // is pushed. For example, going from "a" to "b" pushes "a", and going back from "b" pops "a"
    // with next false, so nothing is pushed.
    private fun setCurrentItem(name:String,  animate: Boolean, next: Boolean){
        Logger.d(TAG, "setCurrentItem name: $name, next: $next")
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        if(animate){
            if(next){
                fragmentTransaction.setCustomAnimations(inAnimationNext, outAnimationNext)
            } else {
                fragmentTransaction.setCustomAnimations(inAnimationBack, outAnimationBack)
            }
        }

        // No push happens on the very first screen of this instance, when leaving a screen whose
        // name starts with "permissions", or when the target key is already on the stack. That
        // keeps returning to a passed screen from stacking it again.
        if(next && ::currentScreenNum.isInitialized) {
            if(!currentScreen.screenName.startsWith("permissions")) {
                if(!PassedScreens.contains(name)){
                    PassedScreens.push(currentScreenNum)
                }
            }
        }
        currentScreenNum = name
        Logger.d("SCREEN NAME",name)
        // Throws if flow is null or has no screen for this key. This line runs before the fragment
        // check below.
        currentScreen = flow?.getScreen(currentScreenNum)!!
        val fragment = flow?.getScreen(currentScreenNum)?.screenFragment
        if(fragment != null) {
            val className = fragment.name
            // The fragment is built by class name through the fragment factory. The cast fails if
            // the class is not an OBBaseFragment.
            val fragmentCreated = supportFragmentManager.fragmentFactory.instantiate(
                classLoader, className) as OBBaseFragment
            // These values are set before the commit, so the fragment sees them when it is
            // created.
            fragmentCreated.allowBackPress = currentScreen.canBack
            fragmentCreated.listData = currentScreen.listData
            fragmentCreated.screenVariation = currentScreen.screenVariation
            // The tag is the screen name, which handleBackPress later uses with findFragmentByTag
            // to find this fragment.
            fragmentTransaction.replace(R.id.pages, fragmentCreated, currentScreen.screenName).commit()
            Log.i(TAG, "start putString REGISTRATION_FLOW_KEY, screen name is: ${currentScreen.screenName}")

            // Stores the key under the name that onCreate reads to choose where to resume.
            Core.getInstance().sharedPreferences.edit()
                    .putString("REGISTRATION_FLOW_KEY",  name).apply()

            Log.i(TAG, "finish putString REGISTRATION_FLOW_KEY, screen name is: ${currentScreen.screenName}")

        } else {
            // A screen without a fragment is skipped. Going forward picks option 0 through
            // nextSelected, so its sendData step still applies. Going back runs the normal back
            // handling, which usually lands in forceBack.
            if(next){
                Log.e(TAG, "can't find fragment, nextSelected()")
                nextSelected(0, null)
            } else {
                Log.e(TAG, "can't find fragment, backSelected()")
                backSelected()
            }
        }

    }
    // Directions depend on Dictionary.isRtl() when the activity object is built. In left-to-right
    // layouts, going back slides screens toward the right and going forward slides them toward the
    // left; right-to-left layouts mirror this.
    private var inAnimationBack = if(!Dictionary.isRtl()){ R.anim.slide_in_to_right}else{R.anim.slide_in_to_left}
    private var outAnimationBack = if(!Dictionary.isRtl()){ R.anim.slide_out_to_right}else{R.anim.slide_out_to_left}

    private var inAnimationNext = if(!Dictionary.isRtl()){ R.anim.slide_in_to_left} else{ R.anim.slide_in_to_right}
    private var outAnimationNext = if(!Dictionary.isRtl()){ R.anim.slide_out_to_left} else{ R.anim.slide_out_to_right}


    // The order matters here. The intent is handled first, then the view models and logout
    // observer are set up. After that the flow, start key and back stack are restored before any
    // screen is shown.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleIntent(intent)

        Logger.d(TAG, "onCreate()")
        onboardingViewmodel = ViewModelProvider(this).get(OnboardingViewModel::class.java)
        permissionViewModel = ViewModelProvider(this).get(PermissionViewModel::class.java)
        listenForLogout()
        val savedFlowString = EvvolorPreferences.getString("FLOW_MODEL",null)
        if (savedFlowString!=null){
            flow = Gson().fromJson(savedFlowString,FlowModel::class.java)
        }
        val oldSavedKey = EvvolorPreferences.getString("REGISTRATION_FLOW_KEY",null)
        // Uses onboardingPhase when it is non-empty, otherwise startScreen. With phase "" and
        // startScreen "intro", startKey is "intro".
        val startKey =  if (flow?.onboardingPhase.isNullOrEmpty()) flow?.startScreen else flow?.onboardingPhase
        // A saved key takes priority over the flow's own start.
        val startScreen = oldSavedKey ?: (startKey ?: "")
        // True whenever the screen shown is not the flow's startScreen. For example, a saved key
        // "goals" against startScreen "intro" triggers the restart dialog.
        val autoRestart = (startScreen != flow?.startScreen)
        // A missing or malformed saved path leaves the stack unchanged, because
        // JsonSyntaxException is swallowed. The singleton is cleared first, so entries it still
        // holds are replaced rather than appended to.
        val savedPath = ArrayDeque<String>().apply {
            try {
                EvvolorPreferences
                    .getString("FLOW_PASSED_PATH",null)?.let { s ->
                    Gson().fromJson(s,ArrayDeque<String>()::class.java)?.toList()?.let { this.addAll(it) }
                }
            } catch (ignored: JsonSyntaxException){}
        }
        // Each of these two calls writes FLOW_PASSED_PATH again, so the restored path is saved
        // back unchanged.
        PassedScreens.clear()
        PassedScreens.addAll(savedPath)
        // Passed as a forward move, but nothing is pushed because currentScreenNum is still unset
        // in a new instance, including after recreate().
        setCurrentItem(startScreen,  true,  true)

        if (autoRestart) showRestartOnboardingDialog()

        registerSessionEjection()

        // The version check is handed to runOnAppResume rather than run inline here.
        runOnAppResume{
            checkVersions(this, packageName)
        }
    }

    // Lets the delete-account deep link also work while this activity is already running.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /** ********************* Ejection ****************************/

    private val logoutManager: LogoutManager by lazy {
        // Created on first use by listenForLogout or registerSessionEjection and scoped to this
        // activity.
        ViewModelProvider(this).get(LogoutManager::class.java)
    }


    private fun handleIntent(intent: Intent?) {
        if(intent == null) return
        // Only an intent whose data host equals the showDeleteAccount string opens the sheet. Any
        // other intent is ignored.
        if (intent.data?.host == getString(R.string.showDeleteAccount)) openDeleteBottomSheet()
    }

    private fun openDeleteBottomSheet() {
        val fragment = DeleteAccountBottomSheet()
        fragment.show(
            this@OnboardingFlowActivity.supportFragmentManager,
            "DeleteAccountBottomSheet"
        )
    }

    private fun registerSessionEjection() {
        LogoutManager.registerForceLogoutByInvalidSession(logoutManager)
    }

    private fun listenForLogout() {
        // The sign-out status is observed here only when this digital-consent sub-feature is
        // available.
        if (DigitalConsentFeatureInstance.isSubFeatureAvailable(DigitalConsentFeatureInstance.DeleteAccountFromConsent)) {
            logoutManager.signOutStatus.observe(this) { t ->
                when (t.status) {
                    Status.ERROR -> {
                        loadingDialog?.dismiss()
                        // Error code 7008 gets the internet-connection dialog, and any other error
                        // gets the general dialog.
                        if (ErrorCodes.strErrorToInt(t.message) == 7008){
                            ErrorDialog.showInternetConnectionErrorDialog(this)
                        } else {
                            ErrorDialog.showGeneralError(this)
                        }
                    }

                    Status.LOADING -> {
                        try {
                            // If showing the dialog throws, the error is only logged and
                            // loadingDialog keeps its previous value.
                            loadingDialog =
                                EvvolorLoadingDialog(this, Dictionary.get("General_loading")).apply { show() }

                        } catch (e: Exception) {
                            Logger.e("LOGOUT", e.toString())
                        }
                    }

                    else -> {
                        // Every status other than ERROR or LOADING leads to the welcome screen.
                        loadingDialog?.dismiss()
                        navigateToWelcome()
                    }
                }
            }
        }
    }


    private fun navigateToWelcome() {
        // The new-task and clear-task flags, together with finishAffinity, leave the welcome
        // screen as the only activity in the task.
        startActivity(
            Intent(this, WelcomeOnboardingActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finishAffinity()
    }

    /** ********************* Observer FlowAutomaticResumbtion ****************************/

    private fun showRestartOnboardingDialog() {
        // The onClick handler passed to this dialog asks the view model to restart onboarding and
        // follows the result.
        ErrorDialog(
            this,
            ErrorTypes.INFO,
            Dictionary.get("OB_reset_popup_title"),
            Dictionary.get("OB_reset_popup_subtitle"),
            Dictionary.get("OB_reset_popup_yes_button"),
            optionalTextButton = Dictionary.get("OB_reset_popup_no_button"),
            onClick = {
                val loadingText = Dictionary.get("General_loading")
                showLoading(loadingText)
                onboardingViewmodel.restartOnboarding().observe(this) { t ->
                    when (t.status){
                        Status.SUCCESS -> {
                            onboardingViewmodel.clearOnboardingData()
                            PassedScreens.clear()
                            // Blanking the phase and saving the flow makes onCreate fall back to
                            // startScreen as its startKey after recreate().
                            flow?.onboardingPhase = ""
                            EvvolorPreferences.edit().putString("FLOW_MODEL", Gson().toJson(flow)).apply()
                            // Rebuilds the activity, so onCreate runs again with the cleared stack
                            // and the updated flow.
                            recreate()
                        }
                        Status.ERROR -> {
                            dismissLoading()
                            if (ErrorCodes.strErrorToInt(t.message) == 7008) {
                                ErrorDialog.showInternetConnectionErrorDialog(this)
                            } else {
                                ErrorDialog.showGeneralError(this)
                            }
                        }

                        Status.LOADING -> {
                            val loadingText = Dictionary.get("General_loading")
                            showLoading(loadingText)
                        }

                        else -> {} // do nothing.
                    }
                }
            }
        ).showDialog()
    }

    // Has three paths. A screen with next options either posts its data first or advances at once,
    // and a screen with no next options completes onboarding. selectedOption chooses among
    // nextOptions.
    override fun nextSelected(selectedOption: Int, wentToNextListener: ((Resource<String>) -> Boolean)?) {
        Logger.d(TAG, "nextSelected()")
        if (currentScreen.nextOptions.isNotEmpty()) {
            if (currentScreen.sendData) {
                // The view model class is looked up by screen name. A missing entry gives null,
                // and the flow then advances without sending anything.
                val viewModelClass = FlowModel.viewModelMap[currentScreen.screenName] as? Class<BaseRegistrationViewModel>
                val viewModel = viewModelClass?.let { ViewModelProvider(this).get(it) }
                val sendData = viewModel?.sendDataToServer()

                if (sendData != null) {

                    sendData.observe(this) { t ->

                        when (t.status) {
                            Status.SUCCESS -> {
                                Log.i(TAG, "success sendDataToServer()")
                                dismissLoading()

                                // The checkpoint is the same next key goToNextScreen picks, using
                                // the same clamp. With options ["a","b"] and selectedOption 5, the
                                // index becomes 1 and the checkpoint is "b".
                                if (currentScreen.isCheckpoint) {
                                    val nextIndex = selectedOption.coerceAtMost(currentScreen.nextOptions.size-1)
                                    val checkpoint = currentScreen.nextOptions[nextIndex]
                                    onboardingViewmodel.setCheckpoint(checkpoint)
                                }
                                // Navigation happens first, so by the time the listener and
                                // handleResponse run, currentScreen already refers to the next
                                // screen.
                                goToNextScreen(selectedOption)
                                Log.i(TAG, "start doneSendingDateToServer()")
                                wentToNextListener?.invoke(t)
                                Log.i(TAG, "finish doneSendingDateToServer()")
                                viewModel?.handleResponse(t.data)
                            }
                            Status.ERROR -> {
                                // A listener that returns true has handled the error itself and no
                                // dialog is shown. A missing listener counts as false.
                                val doneWithError: Boolean =
                                    wentToNextListener?.invoke(t) ?: false
                                dismissLoading()
                                if (!doneWithError) {
                                    if (ErrorCodes.strErrorToInt(t.message) == 7008){
                                        ErrorDialog.showInternetConnectionErrorDialog(this)
                                    } else {
                                        ErrorDialog.showGeneralError(this)
                                    }
                                }
                            }
                            Status.LOADING -> {
                                val loadingText = Dictionary.get("General_loading")
                                showLoading(loadingText)
                            }
                            else -> {} // Do nothing.
                        }

                    }

                } else {
                    goToNextScreen(selectedOption)
                }
            } else {
                goToNextScreen(selectedOption)
            }
        } else {
            // Having no next options marks the last screen. The checkpoint becomes "completed",
            // the collected and permission data are sent, and only requestPlanProgress decides
            // whether the home page opens.
            onboardingViewmodel.setCheckpoint("completed")
            onboardingViewmodel.sendPOBDataToServer()
            val loadingText = Dictionary.get("General_loading")
            showLoading(loadingText)

            permissionViewModel.sendDataToServer()
            ActivityFeatures.requestPlanProgress().observe(this) { t ->
                if (t.status == Status.SUCCESS) {
                    Log.i(TAG, "Status.SUCCESS")
                    dismissLoading()
                    ClientSideNotificationsManager.scheduleOneTime(scheduleType = "roche")
                    navigateToHome()
                }
                else if (t.status == Status.ERROR) {
                    Log.i(TAG, "Status.ERROR")
                    dismissLoading()
                    // Any error here shows the internet-connection dialog, whatever the error
                    // code.
                    ErrorDialog.showInternetConnectionErrorDialog(this)
                }
            }
        }
    }

    override fun onDismiss() {

    }

    // Goes forward to the first flow key whose screen fragment class has the same name as
    // className. If no key matches, nothing happens.
    override fun goToSpecific(className: Class<*>) {
        Logger.d(TAG, "goToSpecific ${className.name}")
        val keys = flow?.onboardingFlow?.keys

        val newKey : String? = keys?.firstOrNull { key ->
            val screen = flow?.getScreen(key)?.screenFragment
            screen?.name == className.name
        }
        newKey?.let {
            setCurrentItem(it,true, true)
        }
    }

    private fun navigateToHome() {
        Logger.d(TAG, "start navigateToHome()")

        // Writes "HomePage" under the key that setCurrentItem normally fills with a screen key.
        Core.getInstance().sharedPreferences.edit()
                .putString("REGISTRATION_FLOW_KEY", "HomePage").apply()

        startActivity(Intent(this, HomePageActivity::class.java))
        finishAffinity()
        Logger.d(TAG, "finish navigateToHome()")
    }

    private fun goToNextScreen(item: Int) {
        Logger.d(TAG, "start goToNextScreen()")
        // Larger choices clamp to the last option. With 3 options and item 7, the index becomes 2.
        val nextIndex = item.coerceAtMost(currentScreen.nextOptions.size-1)
        setCurrentItem(currentScreen.nextOptions[nextIndex], true,true)
        Logger.d(TAG, "finish goToNextScreen()")
    }

    /**
     * Handles pop from tape collection. If back is not allowed or the collection is empty then closes the app
     */
    private fun handleBackPress(){
        Logger.d(TAG, "start handleBackPress()")
        // Finds the current fragment by the screen-name tag used in setCurrentItem.
        val fragment =  supportFragmentManager.findFragmentByTag(currentScreen.screenName)
        if (fragment != null){
            // Going back needs all three: the fragment allows it, the stack is not empty, and the
            // screen's canBack is true. Otherwise every activity in the task is finished.
            if((fragment as OBBaseFragment).allowBackPress && !PassedScreens.isEmpty() && currentScreen.canBack){
                setCurrentItem( PassedScreens.pop(),  true, false )
            }else{
                Logger.d(TAG, "finishAffinity()")
                finishAffinity()
            }
        } else {
            forceBack()
        }
        Logger.d(TAG, "finish handleBackPress()")
    }

    // Used when no fragment is tagged with the current screen name.
    private fun forceBack() {
            Logger.d(TAG, "start forceBack")
            val allowBackPassScreen = currentScreen.canBack
            // The stack is checked first, because pop() on an empty ArrayDeque throws
            // NoSuchElementException. A screen with no fragment is passed over on the way back,
            // whatever its canBack.
            if ((allowBackPassScreen || currentScreen.screenFragment == null) && !PassedScreens.isEmpty()) {
                setCurrentItem( PassedScreens.pop(),  true, false )
            } else {
                Logger.d(TAG, "finishAffinity()")
                finishAffinity()
            }
            Logger.d(TAG, "finish forceBack")
    }

    override fun backSelected() {
        Logger.d(TAG, "backSelected")
        handleBackPress()
    }

    // Expects the layout to contain the loadingScreen view, since the result of findViewById is
    // used without a null check. Subclasses may override this.
    open fun dismissLoading(){
        Log.i(TAG, "start dismissLoading()")
        val evvolorLoadingView = findViewById<EvvolorLoadingView>(R.id.loadingScreen)
        evvolorLoadingView.dismiss()
        Log.i(TAG, "finish dismissLoading()")
    }

    // super.onBackPressed() is never called, so the default finish does not happen. All back
    // handling goes through handleBackPress.
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed")
        handleBackPress()
    }

    // Shows the in-layout loading view with the given text. Like dismissLoading, it expects
    // loadingScreen in the layout and can be overridden.
    open fun showLoading(text : CharSequence){
        Log.i(TAG, "start showLoading()")
        val evvolorLoadingView = findViewById<EvvolorLoadingView>(R.id.loadingScreen)
        evvolorLoadingView.show(text)
        Log.i(TAG, "finish showLoading()")
    }
}
