/*
 * Hosts the home screen, which is set up by extension functions from handler objects that reach
 * into this activity's internal view models and fields. On creation it runs a fixed series of
 * these checks and observers. Deep links come in through overridden hooks and end up as a value
 * posted to bottomBarViewModel.domainType. Each onResume re-points several day-based view models
 * at today's date. A Health Connect permission contract, registered when the activity is
 * constructed, reports its result through one stored listener.
 */
package com.evvolor.app.hp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.widget.NestedScrollView
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.skydoves.balloon.Balloon
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.EvvolorRunningComponents
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.deeplink.model.Domain
import com.evvolor.app.deeplink.model.Screen
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.activity.HealthConnectConnectionViewModel
import com.evvolor.app.domains.bgm.ui.BgmDayViewModel
import com.evvolor.app.domains.meals.viewmodel.MealSearchViewModel
import com.evvolor.app.domains.medication.model.MedicationsDayViewModel
import com.evvolor.app.educational.EducationViewModel
import com.evvolor.app.educational.journey.EducationalPopupManager
import com.evvolor.app.hp.bottomBar.BottomBarViewModel
import com.evvolor.app.hp.handler.HPLiveDataHandler
import com.evvolor.app.hp.handler.HPNotificationHandler.checkRedirectFromNotification
import com.evvolor.app.hp.handler.HPNavigationHandler.handleBackPressed
import com.evvolor.app.hp.handler.HPNotificationHandler.checkIfAppOpenedFromNotification
import com.evvolor.app.hp.handler.HPNavigationHandler.addOnBackStackChangedListener
import com.evvolor.app.hp.handler.HPLiveDataHandler.observeLiveData
import com.evvolor.app.hp.handler.HPPermissionsHandler.checkShouldDisplayPPandTOS
import com.evvolor.app.hp.handler.HPPermissionsHandler.checkLocationPermission
import com.evvolor.app.hp.pob.POBManager.checkPostOnboarding
import com.evvolor.app.hp.handler.HPNavigationHandler.observeBottomBar
import com.evvolor.app.hp.handler.HPNavigationHandler
import com.evvolor.app.hp.handler.HPNotificationHandler
import com.evvolor.app.hp.handler.HPPermissionsHandler
import com.evvolor.app.hp.handler.openHealthConnectApp
import com.evvolor.app.hp.handler.onResumeHealthConnect
import com.evvolor.app.hp.handler.registerServices
import com.evvolor.app.hp.pob.BottomSheetPostOnboarding
import com.evvolor.app.hp.pob.POBManager
import com.evvolor.app.hp.pob.PostonboardingViewModel
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.presentation.common.view.HavingAProblemLinkView
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.settings.LogoutManager
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.aws.AwsAuth
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.NotEmptyOr
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.MealGoal
import java.util.Date

class HomePageActivity : EvvolorActivity(R.layout.main_activity_layout) {
    override val TAG = "HomePageActivity"

    /**
     * Each view model here is built on first access through ViewModelProvider with this activity
     * as owner. Every lookup from the same activity returns the same retained instance, and it
     * survives configuration changes.
     */
    internal val bottomBarViewModel: BottomBarViewModel by lazy {
        ViewModelProvider(this)[BottomBarViewModel::class.java]
    }

    internal val hpPopupMessageModel: HPViewModel by lazy {
        ViewModelProvider(this)[HPViewModel::class.java]
    }

    internal val hcConnectionViewModel: HealthConnectConnectionViewModel by lazy {
        ViewModelProvider(this)[HealthConnectConnectionViewModel::class.java]
    }

    internal val activityGoalViewModel: ActivityGoalModel by lazy {
        ViewModelProvider(this)[ActivityGoalModel::class.java]
    }

    internal val mealSearchViewModel: MealSearchViewModel by lazy {
        ViewModelProvider(this)[MealSearchViewModel::class.java]
    }

    internal val bgmViewModel: BgmDayViewModel by lazy {
        ViewModelProvider(this)[BgmDayViewModel::class.java]
    }

    internal val medicationsDayViewModel: MedicationsDayViewModel by lazy {
        ViewModelProvider(this)[MedicationsDayViewModel::class.java]
    }

    internal val educationalViewModel: EducationViewModel by lazy {
        ViewModelProvider(this)[EducationViewModel::class.java]
    }

    internal val logoutManager: LogoutManager by lazy {
        ViewModelProvider(this)[LogoutManager::class.java]
    }

    /**
     * Starts as null and is internal, so code elsewhere in this module can set and read it.
     */
    internal var lastMealGoal: MealGoal? = null

    @RequiresApi(26)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeBottomBar()

        checkPostOnboarding()

        // show dialog to enable location perms if they're required by device/OS and not currently enabled
        checkLocationPermission()

        EvvolorRunningComponents.start(this, true)

        checkShouldDisplayPPandTOS()

        observeLiveData()

        // Handles the intent that launched the activity; intents that arrive later go through
        // onNewIntent instead.
        checkRedirectFromNotification(intent)

        addOnBackStackChangedListener()

        checkIfAppOpenedFromNotification()

        registerServices()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Bundle.getInt returns 0 for a missing key, so only an explicit "request_blocked" value
        // of 1 opens the Health Connect app. A null result intent or null extras does nothing.
        if (data?.extras != null && data.extras!!.getInt("request_blocked") == 1) openHealthConnectApp()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super is not called, so the default back behaviour happens only if handleBackPressed
        // performs it.
        handleBackPressed()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // The new intent is checked directly; since setIntent is not called, getIntent() still
        // returns the original launch intent.
        checkRedirectFromNotification(newIntent)
    }

    // ======= Deep link handling =======

    override fun deepLinkOpenUrl(
        title: String?,
        location: String,
        webViewTitle: String,
        webPostDataParams: HashMap<String, String>?,
        domainType: String?
    ) {
        WebActivity.openWebPage(this, title, location, webViewTitle, webPostDataParams, domainType)
    }


    override fun deepLinkErrorHandling(error: Pair<String, Array<android.util.Pair<String, String>>?>?){
        // callback exists only when NotEmptyOr gives a non-null number; otherwise linkCallback
        // receives null. The lambda ignores its String argument and uses ACTION_DIAL, which opens
        // the dialer prefilled without placing the call.
        val callback = getString(R.string.support_number).NotEmptyOr()?.let { number ->
            { _: String? ->
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$number")
                }
                startActivity(intent)
            }
        }

        // A null error leaves both popupName and segmentProps null; otherwise the pair's first and
        // second are passed as they are.
        ErrorDialog(
            context = this,
            errorType = ErrorTypes.NOT_FOUND,
            textTitle = Dictionary.get("Deeplink_error_dialog_header"),
            textBody = Dictionary.get("Deeplink_error_dialog_body",
                "Please make sure to update your app to the latest version. " +
                        "You are always welcome to reach out to our *HL([link_help])support team*HL."
            ),
            textButton = Dictionary.get("Ok_button"),
            popupName = error?.first,
            segmentProps = error?.second,
            link = HavingAProblemLinkView.getSupportUrl(this),
            linkCallback = callback
        ).showDialog()

    }

    override fun deepLinkDomain(uri: Uri, domain: Domain, action: Action?) {
        // When the domain has no selectedDomain, the whole deep link is dropped and nothing is
        // posted.
        domain.selectedDomain?.apply {
            // Clearing extras first stops a bundle from an earlier deep link staying on the same
            // object when this link has no action.
            this.extras = null
            action?.also {
                // For example, a link with an action puts three strings on the selected domain
                // before posting it: the action key, the domain key and the full URI text.
                val bundle = Bundle().apply {
                    putString("action", action.key)
                    putString("domain",  domain.key)
                    putString("link_uri",  uri.toString())
                }
                this.extras = bundle
            }
            bottomBarViewModel.domainType.value = this
        }
    }

    override fun deepLinkScreenRedirect(screen: Screen) {
        // Unlike deepLinkDomain, this leaves the selected domain's extras as they are.
        bottomBarViewModel.domainType.value = screen.selectedDomain
    }

    override fun onResume() {
        super.onResume()
        // An IllegalArgumentException from any step skips the rest of this block and is only
        // logged. The Health Connect resume step and the pending educational popups below still
        // run.
        try {
            AwsAuth.fetchAwsAuth()
            hpPopupMessageModel.setDate()
            mealGoalViewModel.updateDate()

            // Today is formatted with the server date formatter and passed to the BGM view model
            // as a string.
            val today = Utils.dateFormatterServer.format(Date())
            bgmViewModel.setDate(today)
            medicationsDayViewModel.reportMissingGoals()
        } catch (e: IllegalArgumentException) {
            Logger.e(TAG, "stackTrace: " + e.stackTraceToString())
        }

        onResumeHealthConnect()
        EducationalPopupManager.usePending(this, supportFragmentManager)
    }


    // ======= Permissions logic =======
    private var permissionsListener: Pair<Set<String>, (Boolean) -> Unit>? = null
    private val requestPermissionActivityContract =
        PermissionController.createRequestPermissionResultContract()
    /**
     * registerForActivityResult must be called before the activity is started; doing it in a
     * property initializer runs it during construction.
     */
    private val registerPermissionResult = registerForActivityResult(
        requestPermissionActivityContract
    ) { granted ->
        permissionsListener?.let {
            // All requested permissions must be granted. For example, requesting {A, B} and
            // getting back {A} reports false, and requesting an empty set always reports true.
            if (granted.containsAll(it.first)) it.second(true)
            else it.second(false)
        }
    }

    @RequiresApi(26)
    fun requestPermissions(
        permissions: Set<String>,
        listener: (Boolean) -> Unit
    ){
        // The listener is stored before launching so the result callback can find it.
        permissionsListener = permissions to listener
        registerPermissionResult.launch(permissions)
    }

    // ======= Bottom sheet post-onboarding =======
    internal lateinit var bottomSheetPostOnboarding: BottomSheetPostOnboarding
    internal val postonboardingViewModel: PostonboardingViewModel by lazy {
        ViewModelProvider(this)[PostonboardingViewModel::class.java]
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    internal lateinit var balloon: Balloon

    // ======= Loading dialog =======
    internal var loadingDialog: EvvolorLoadingDialog? = null


    // ======= NestedScrollView =======
    private var nScrollView: NestedScrollView? = null
    internal val nScroll: NestedScrollView?
        get() {
            // The view is looked up once and cached. If it is not found, the field stays null and
            // the lookup is tried again on the next access.
            if (nScrollView == null) {
                nScrollView = this.findViewById(R.id.homePageNestedScroll)
            }
            return nScrollView
        }

    // ======= MealGoalViewModel =======
    internal val mealGoalViewModel: MealGoalViewModel by lazy {
        // Declared after onResume but lazy, so its use there creates it on first access.
        ViewModelProvider(this)[MealGoalViewModel::class.java]
    }

    companion object
}
