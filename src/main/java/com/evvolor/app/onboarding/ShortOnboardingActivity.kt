/*
 * Runs the short onboarding as a chain of fragments in one activity, driven by a FlowModel parsed
 * from JSON saved in preferences or, failing that, from a string resource. setCurrentItem shows
 * each flow screen: it pushes the screen being left onto the PassedScreens stack, swaps the
 * fragment into R.id.pages tagged with the screen name, and saves that name under
 * REGISTRATION_FLOW_KEY so onCreate can resume there. Fragments call back through nextSelected,
 * backSelected and goToSpecific; nextSelected may first send the screen's data through a view
 * model and moves on only when that succeeds, while the back handlers pop the stack. An upgrade
 * before login shows just the first screen and hands over to LoginActivity, and the end of the
 * flow sets the checkpoint to completed and opens PermissionActivity.
 */
package com.evvolor.app.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.FlowModel
import com.evvolor.app.onboarding.viewModels.BaseRegistrationViewModel
import com.evvolor.app.onboarding.viewModels.PPViewModel
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.presentation.login.base.LoginActivity
import com.evvolor.app.view.EvvolorLoadingView
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.logger.Logger
import java.util.ArrayDeque

class ShortOnboardingActivity : EvvolorActivity(R.layout.activity_registration_flow), OBBaseFragment.OnScreenCompletedListener {

    override val TAG: String = "ShortOnboardingActivity"

    /**
     * Stack of screen names the user moved forward from, used to walk back. As a Kotlin object it
     * lives for the whole process, so it outlasts recreate(). Each push and pop copies its
     * contents to preferences as a string set under FLOW_PASSED_PATH_SOB, and clear removes that
     * entry.
     */
    object PassedScreens : ArrayDeque<String>() {

        override fun contains(element: String): Boolean {
            return super.contains(element)
        }

        override fun remove(element: String): Boolean {
            return super.remove(element)
        }

        /**
         * A name equal to the current top is not pushed again, so the stack never holds the same
         * name twice in a row.
         */
        override fun push(element: String) {
            if (peek() != element) {
                super.push(element)
                Core.instance.sharedPreferences.edit()
                    .putStringSet("FLOW_PASSED_PATH_SOB", this.toSet()).apply()
            }
        }

        /**
         * ArrayDeque.pop throws NoSuchElementException when empty, so callers check isEmpty first,
         * as handleBackPress and forceBack do.
         */
        override fun pop(): String {
            return super.pop().also {
                // Update SharedPreferences when popping
                evvolorPreferences.edit().putStringSet("FLOW_PASSED_PATH_SOB", this.toSet())
                    .apply()
            }
        }

        override fun clear() {
            super.clear()
            // Writing null through the editor removes the key, so the next onCreate finds nothing
            // to restore.
            evvolorPreferences.edit().putStringSet("FLOW_PASSED_PATH_SOB", null).apply()
        }
    }

    private lateinit var ppViewModel: PPViewModel

    lateinit var onboardingViewModel: OnboardingViewModel
    /**
     * Null until onCreate parses a flow; it stays null on the upgrade-before-login path, where
     * setFirstScreen parses its own copy.
     */
    var shortOnboardingFlow: FlowModel? = null
    /**
     * Set only by setCurrentItem, so it is uninitialised while the screen shown by setFirstScreen
     * is up.
     */
    private lateinit var currentScreen: FlowModel.Screen
    /**
     * Name of the shown screen, or null when nothing should be pushed on the next forward move:
     * before the first setCurrentItem and after a start screen is skipped.
     */
    private var currentScreenNum: String? = null
    /**
     * Read once from the launching intent; together with LOGIN_IN_EVVOLOR_2 it decides whether the
     * activity only shows the first screen before login.
     */
    private var isUpgradeFromEvvolor1 = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d(TAG, "onCreate()")

        ppViewModel = ViewModelProvider(this)[PPViewModel::class.java]
        onboardingViewModel = ViewModelProvider(this)[OnboardingViewModel::class.java]

        val sharedPref = Core.instance.sharedPreferences
        isUpgradeFromEvvolor1 = intent.getBooleanExtra("IS_UPGRADE_FROM_EVVOLOR_1", false)
        val loginInEvvolor2 = sharedPref.getBoolean("LOGIN_IN_EVVOLOR_2", false)
        
        // On an upgrade before login, only firstScreen is shown. nextSelected then opens login,
        // and onBackPressed ignores back.
        if (isUpgradeFromEvvolor1 && !loginInEvvolor2) {
            Logger.d(TAG, "Upgrade from evvolor 1 - set the first short OB screen, before login")
            setFirstScreen()
        } else {
            // Standard initialization for regular onboarding flow
            val json = evvolorPreferences.getString(
                "FLOW_MODEL_SOB",
                null
            ) ?: getString(R.string.json)
            // A saved FLOW_MODEL_SOB JSON wins over the bundled resource.
            shortOnboardingFlow = Gson().fromJson(json, FlowModel::class.java)

            // Resume order: the last screen stored by setCurrentItem, then the flow's non-empty
            // onboardingPhase, then startScreen, else an empty name. The currentScreen below is a
            // local string that shadows the field.
            val screenName = sharedPref
                .getString("REGISTRATION_FLOW_KEY", null)
                ?.takeIf { it.isNotEmpty() }

            val currentScreen = shortOnboardingFlow?.onboardingPhase.takeIf { !it.isNullOrEmpty() }
                ?: shortOnboardingFlow?.startScreen

            val screenNum = screenName ?: currentScreen ?: ""

            // Any resume point other than the start screen counts as an interrupted run. For
            // example, a saved key "B" with startScreen "A" opens the flow at B and then shows the
            // restart dialog on top.
            val isRestartOb = screenNum != shortOnboardingFlow?.startScreen
            // The saved set is loaded only into an empty stack, because the object keeps its
            // entries across recreate within the process.
            sharedPref.getStringSet("FLOW_PASSED_PATH_SOB", null)?.let { if (PassedScreens.isEmpty()) PassedScreens.addAll(it) }
            setCurrentItem(screenNum)
            if (isRestartOb) {
                showRestartOnboardingDialog()
            }
        }
    }

    /**
     * Shows the bundled flow's firstScreen without setting currentScreen, currentScreenNum or the
     * stack, so nothing is saved for resuming. nextSelected and onBackPressed test the same
     * upgrade condition before they reach code that reads currentScreen. If the JSON has no
     * firstScreen, or that screen has no fragment class, nothing is committed.
     */
    private fun setFirstScreen() {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        val jsonString = getString(R.string.json)
        val flowModel: FlowModel? = Gson().fromJson(jsonString, FlowModel::class.java)
        
        val firstScreen: FlowModel.Screen? = flowModel?.firstScreen
        
        firstScreen?.screenFragment?.name?.let {
            val fragment: Fragment =
                fragmentManager.fragmentFactory.instantiate(classLoader, it)

            (fragment as OBBaseFragment).allowBackPress = firstScreen.canBack
            fragment.screenVariation = firstScreen.screenVariation
            
            fragmentTransaction.replace(R.id.pages, fragment, firstScreen.screenName).commit()
        }
    }

    /**
     * The yes button asks the view model to restart and observes the result; the no button only
     * gets its text here.
     */
    private fun showRestartOnboardingDialog() {
        Logger.d(TAG, "restart short onboarding")
        ErrorDialog(
            this,
            ErrorTypes.INFO,
            Dictionary.get("OB_reset_popup_title"),
            Dictionary.get("OB_reset_popup_subtitle"),
            Dictionary.get("OB_reset_popup_yes_button"),
            onClick = {
                showLoading(Dictionary.get("General_loading"))

                onboardingViewModel.restartOnboarding().observe(this) {
                    when (it.status) {
                        Status.SUCCESS -> {
                            // On success, local progress is wiped and the activity is rebuilt with
                            // RESTART_SOB set, which stops setCurrentItem from skipping the start
                            // screen for an upgraded user.
                            onboardingViewModel.clearShortOnboardingData()
                            PassedScreens.clear()
                            shortOnboardingFlow?.onboardingPhase = ""
                            intent.putExtra("RESTART_SOB", true)
                            recreate()
                        }

                        Status.ERROR -> {
                            dismissLoading()
                            // Error code 7008 gets the internet-connection dialog and any other
                            // code the general one; the user stays on the current screen.
                            val intErrorCode = ErrorCodes.strErrorToInt(it.message)
                            if (intErrorCode == 7008) {
                                ErrorDialog.showInternetConnectionErrorDialog(this)
                            } else {
                                ErrorDialog.showGeneralError(this)
                            }
                        }

                        Status.LOADING -> {
                            showLoading(Dictionary.get("General_loading"))
                        }

                        else -> {
                        }
                    }
                }
            },
            optionalTextButton = Dictionary.get("OB_reset_popup_no_button"),
        ).showDialog()
    }

    /**
     * addPrevious is true for forward moves, which push the screen being left. Back moves pass
     * false because the target was just popped.
     */
    private fun setCurrentItem(screenName: String, addPrevious: Boolean = true) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()

        // Nothing is pushed when leaving a screen whose name starts with "permissions", or when
        // the target is already on the stack, so returning to an earlier screen adds no repeated
        // entries.
        if (addPrevious && currentScreenNum != null) {
            if (!currentScreen.screenName.startsWith("permissions")) {
                if (screenName !in PassedScreens) {
                    currentScreenNum?.let { PassedScreens.push(it) }
                }
            }
        }
        currentScreenNum = screenName
        // The !! throws if the flow is null or has no screen of this name, so the fallback at the
        // end runs only for a screen that exists but has no fragment class name.
        currentScreen = shortOnboardingFlow?.getScreen(screenName)!!

        val loginInEvvolor2 = Core.instance.sharedPreferences.getBoolean("LOGIN_IN_EVVOLOR_2", false)
        val isStartScreen = screenName == shortOnboardingFlow?.startScreen
        val isRestartOb = intent.getBooleanExtra("RESTART_SOB", false)

        // An upgraded user who has already logged in saw the start screen before login, so it is
        // passed over unless this run follows a restart.
        if (isStartScreen && isUpgradeFromEvvolor1 && loginInEvvolor2 && !isRestartOb) {
            Logger.d(
                TAG,
                "Skip the first screen of short OB - already been showed before login"
            )
            // The skipped start screen is not pushed onto the back stack.
            currentScreenNum = null
            goToNextScreen(0)
            return  // Exit the function early
        }
        
        // handleBackPress finds the fragment later by this screen-name tag.
        shortOnboardingFlow?.getScreen(screenName)?.screenFragment?.name?.let {
            val fragment: Fragment =
                fragmentManager.fragmentFactory.instantiate(classLoader, it)

            (fragment as OBBaseFragment).allowBackPress = currentScreen.canBack
            fragment.screenVariation = currentScreen.screenVariation
            fragmentTransaction.replace(R.id.pages, fragment, currentScreen.screenName).commit()

            Logger.i(
                TAG,
                "start putString REGISTRATION_FLOW_KEY, screen name is: ${currentScreen.screenName}"
            )
            // onCreate resumes from this saved name after the activity or process is restarted.
            Core.instance.sharedPreferences.edit()
                .putString("REGISTRATION_FLOW_KEY", screenName).apply()
            Logger.i(
                TAG,
                "finish putString REGISTRATION_FLOW_KEY, screen name is: ${currentScreen.screenName}"
            )
            return  // Exit the function early
        }
        
        // Handle error cases
        if (addPrevious) {
            Logger.e(TAG, "can't find fragment, nextSelected()")
            nextSelected(0, null)
        } else {
            Logger.e(TAG, "can't find fragment, backSelected()")
            backSelected()
        }
    }

    /**
     * Clamps a too-large option to the last entry: with two nextOptions, option 5 becomes index 1.
     * An empty list gives index -1 and a negative option stays negative, so callers need a
     * non-empty list and an option of zero or more.
     */
    private fun goToNextScreen(selectedOption: Int) {
        Logger.d(TAG, "start goToNextScreen()")
        val nextScreen = selectedOption.coerceAtMost(currentScreen.nextOptions.size - 1)

        setCurrentItem(currentScreen.nextOptions[nextScreen])
        Logger.d(TAG, "finish goToNextScreen()")
    }

    /**
     * Marks onboarding completed and makes HomePage the saved resume point. It then opens
     * PermissionActivity and finishes this activity and those below it in the task that share its
     * affinity.
     */
    private fun navigateToHome() {
        Logger.d(TAG, "start navigateToHome()")
        onboardingViewModel.setCheckpoint("completed")
        Logger.d(TAG, "Going to PermissionActivity")
        val sharedPreferences = Core.instance.sharedPreferences
        sharedPreferences.edit().putString("REGISTRATION_FLOW_KEY", "HomePage").apply()

        val intent = Intent(this, PermissionActivity::class.java)
        startActivity(intent)
        finishAffinity()

        Logger.d(TAG, "finish navigateToHome()")
    }

    /**
     * Back requested by a fragment. Unlike onBackPressed, it does not check the
     * upgrade-before-login state.
     */
    override fun backSelected() {
        Logger.d(TAG, "backSelected")
        handleBackPress()
    }

    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed")
        val loginInEvvolor2 = Core.instance.sharedPreferences.getBoolean("LOGIN_IN_EVVOLOR_2", false)

        if (!(isUpgradeFromEvvolor1 && !loginInEvvolor2)) {
            handleBackPress()
        }
    }

    private fun handleBackPress() {
        Logger.d(TAG, "start handleBackPress()")
        // The task is closed when the fragment disallows back, when the stack is empty, or when
        // the screen has canBack false. If no fragment has this tag, forceBack applies the same
        // checks to the stack and the screen.
        supportFragmentManager.findFragmentByTag(currentScreen.screenName)?.let {
            if ((it as OBBaseFragment).allowBackPress) {
                if (!PassedScreens.isEmpty()) {
                    if (currentScreen.canBack) {
                        // Passing false keeps the screen being left off the stack, so each back
                        // step shortens the stack by one.
                        setCurrentItem(PassedScreens.pop(), false)
                    } else {
                        Logger.d(TAG, "finishAffinity()")
                        finishAffinity()
                    }
                } else {
                    Logger.d(TAG, "finishAffinity()")
                    finishAffinity()
                }
            } else {
                Logger.d(TAG, "finishAffinity()")
                finishAffinity()
            }
        } ?: run {
            forceBack()
        }

        Logger.d(TAG, "finish handleBackPress()")
    }

    /**
     * Back path used when no fragment carries the current screen's tag, as happens when
     * setCurrentItem landed on a screen with no fragment class.
     */
    private fun forceBack() {
        Logger.d(TAG, "start forceBack")
        // A screen with no fragment is passed over on the way back, whatever its canBack.
        if ((currentScreen.canBack || currentScreen.screenFragment == null) && !PassedScreens.isEmpty()) {
            setCurrentItem(PassedScreens.pop(), false)
        } else {
            Logger.d(TAG, "finishAffinity()")
            finishAffinity()
        }
        Logger.d(TAG, "finish forceBack")
    }

    /**
     * Hides the loading view that showLoading raised; the result handlers call it on success and
     * on error.
     */
    fun dismissLoading() {
        Logger.i(TAG, "start dismissLoading()")
        findViewById<EvvolorLoadingView>(com.evvolor.app.R.id.loadingScreen).dismiss()
        Logger.i(TAG, "finish dismissLoading()")
    }

    /**
     * Searches the keys of onboardingFlow for the screen whose fragment class matches className,
     * and the first match in key order wins. With no flow or no match, nothing happens. The jump
     * counts as a forward move, so the current screen is pushed.
     */
    override fun goToSpecific(className: Class<*>) {
        Logger.d(TAG, "goToSpecific ${className.name}")
        
        val flow = shortOnboardingFlow ?: return
        val onboardingFlow = flow.onboardingFlow ?: return
        
        val screenKey = onboardingFlow.keys.find { screenKey ->
            shortOnboardingFlow?.getScreen(screenKey)?.screenFragment?.name == className.name
        } ?: return
        
        setCurrentItem(screenKey)
    }

    /**
     * wentToNextListener receives the server result of a sendData screen. On error, a true return
     * means the listener handled the error and no dialog is shown.
     */
    override fun nextSelected(
        selectedOption: Int,
        wentToNextListener: ((Resource<String>) -> Boolean)?
    ) {
        Logger.d(TAG, "start nextSelected()")
        
        val loginInEvvolor2 = Core.instance.sharedPreferences.getBoolean("LOGIN_IN_EVVOLOR_2", false)
        
        // Before login on an upgrade, any forward move opens LoginActivity with the upgrade flag
        // and leaves this activity in place.
        if (isUpgradeFromEvvolor1 && !loginInEvvolor2) {
            Logger.d(TAG, "Navigate to LoginActivity after showing the first screen")
            navigateToLogin()
        } else {
            // safeIndex picks the checkpoint name. goToNextScreen clamps selectedOption the same
            // way, so both refer to the same next screen.
            val safeIndex = selectedOption.coerceAtMost(currentScreen.nextOptions.size - 1)
            
            // An empty nextOptions list marks the last screen of the flow.
            if (currentScreen.nextOptions.isNotEmpty()) {
                when {
                    currentScreen.sendData -> {
                        // The screen name selects a view model class. With no entry, or a null
                        // result from sendDataToServer, the call ends without moving on.
                        val viewModel =
                            FlowModel.viewModelMap[currentScreen.screenName] as? Class<out ViewModel>

                        if (viewModel != null) {
                            // The provider is scoped to this activity, so repeated calls return
                            // the same instance for that class.
                            val baseViewModel =
                                ViewModelProvider(this)[viewModel] as BaseRegistrationViewModel

                            baseViewModel.sendDataToServer()?.observe(this) {
                                when (it.status) {
                                    Status.SUCCESS -> {
                                        Logger.i(TAG, "success sendDataToServer()")
                                        dismissLoading()
                                        // A checkpoint screen passes the name of the screen about
                                        // to be entered to setCheckpoint before the move.
                                        if (currentScreen.isCheckpoint) {
                                            val nextScreenName = currentScreen.nextOptions[safeIndex]
                                            onboardingViewModel.setCheckpoint(nextScreenName)
                                        }
                                        goToNextScreen(selectedOption)

                                        Logger.i(TAG, "start doneSendingDateToServer()")
                                        wentToNextListener?.invoke(it)
                                        Logger.i(TAG, "finish doneSendingDateToServer()")

                                        // The response reaches the view model only after the next
                                        // screen has been committed and the listener called.
                                        baseViewModel.handleResponse(it.data)
                                    }

                                    Status.LOADING -> {
                                        showLoading(Dictionary.get("General_loading"))
                                    }

                                    Status.ERROR -> {
                                        val isErrorHandled =
                                            wentToNextListener?.invoke(it) ?: false
                                        dismissLoading()

                                        if (!isErrorHandled) {
                                            val intErrorCode = ErrorCodes.strErrorToInt(it.message)
                                            if (intErrorCode == 7008) {
                                                ErrorDialog.showInternetConnectionErrorDialog(this)
                                            } else {
                                                ErrorDialog.showGeneralError(this)
                                            }
                                        }
                                    }

                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                    
                    else -> {
                        // Screens without sendData move on directly, unless a positive
                        // user_digital_consent_id is stored; in that case sendPP must succeed
                        // first.
                        if (Core.instance.sharedPreferences.getInt("user_digital_consent_id", 0) > 0) {
                            sendPP(safeIndex)
                        } else {
                            goToNextScreen(safeIndex)
                        }
                    }
                }
            } else { // End of short onboarding
                navigateToHome()
            }
        }
        Logger.d(TAG, "finish nextSelected()")
    }

    private fun navigateToLogin() {
        Logger.d(TAG, "Sending user data to LoginActivity")

        UserEvvolor.getInstance()

        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("IS_UPGRADE_FROM_EVVOLOR_1", true)

        startActivity(intent)
    }

    /**
     * Sends through ppViewModel and moves to option nextScreen only on success. On error, a dialog
     * is shown and the screen stays.
     */
    private fun sendPP(nextScreen: Int) {
        ppViewModel.sendDataToServer().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    goToNextScreen(nextScreen)
                }

                Status.ERROR -> {
                    dismissLoading()
                    val intErrorCode = ErrorCodes.strErrorToInt(it.message)
                    if (intErrorCode == 7008) {
                        ErrorDialog.showInternetConnectionErrorDialog(this)
                    } else {
                        ErrorDialog.showGeneralError(this)
                    }
                }

                Status.LOADING -> {
                    showLoading(Dictionary.get("General_loading"))
                }

                else -> {
                }
            }
        }
    }

    /**
     * LOADING states from the observed results also call this, so it can run more than once per
     * request.
     */
    fun showLoading(s: CharSequence) {
        Logger.i(TAG, "start showLoading()")
        val loader = findViewById<EvvolorLoadingView>(com.evvolor.app.R.id.loadingScreen)
        loader.show(s)
        Logger.i(TAG, "finish showLoading()")
    }

    override fun onDismiss() {
        // do nothing
    }

    companion object
}
