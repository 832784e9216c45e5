/*
 * Runs the single sign-on login screen, where the user picks one of three rows in a list and the
 * confirm button either starts the SSO browser flow or opens a support page. The SSO flow fetches
 * server configuration, then opens an authorize URL in a custom tab. The browser later returns to
 * this activity with a code and a state in the intent data, which onCreate checks against the
 * stored state before asking LoginViewModel to log in. Login results come back through loginState
 * and are passed to handleLoginResponse.
 */
package com.evvolor.app.presentation.login.sso

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.presentation.common.view.HavingAProblemNotRegistered
import com.evvolor.app.presentation.login.base.LoginHandlingActivity
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.Helpers
import com.evvolor.auth.login.LoginViewModel
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status

class SSOLoginActivity : LoginHandlingActivity(com.abbott.adc.freestyle.mfs.us.R.layout.activity_sso) {

    override val TAG = "SSO Login"

    // encapsulates the view models used by this activity
    private lateinit var ssoViewModel: SSOViewModel
    private lateinit var loginViewModel: LoginViewModel

    // holds a reference to the current loading dialog
    private var loadingDialog: EvvolorLoadingDialog? = null

    /**
     * Index of the chosen list row, set by the adapter callback; -1 means nothing has been chosen
     * yet and blocks the confirm button.
     */
    private var selectedIndex: Int = -1
    private lateinit var dataList: List<UnregisteredUsersAdapter.UnregisteredData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.action

        ssoViewModel = ViewModelProvider(this).get(SSOViewModel::class.java)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)


        //log in with the authorization code returned by the SSO redirect
        intent?.data?.let {
            it.getQueryParameter("code")?.let { code ->
                val state = it.getQueryParameter("state")
                // Both values must be present, and the state must also equal the SSO_STATE saved
                // in shared preferences, so a redirect whose state does not match is ignored and
                // no login is attempted.
                if (!state.isNullOrEmpty() && code !== null) {
                    //comparing state parameter with saved state
                    if(state == Core.getInstance().sharedPreferences.getString("SSO_STATE", "")) {
                        // The redirect value passed here is the same encoded login redirect that
                        // SSOViewModel puts in the authorize URL when deleteAccount is false.
                        loginViewModel.ssoLogin("/vl/login", code,"voedingLeeftEvvolor%3A%2F%2Flogin")
                    }
                }
            }
        }

        loginViewModel.loginState.observe(this, object : Observer<Resource<String>> {
            override fun onChanged(resource: Resource<String>) {
                handleLoginResponse(resource)
            }
        })

        findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            val error = findViewById<DictionaryTextView>(R.id.error)
            // Pressing confirm with no row chosen shows the error text and does nothing else.
            if (selectedIndex == -1) {
                AppUtils.show(error)
                return@setOnClickListener
            }
            AppUtils.hide(error)

            // Row 0 starts SSO; rows 1 and 2 both open the same support URL and differ only in the
            // reported analytics label.
            when(selectedIndex) {
                0 -> {
                    startSSO()
                    Segment.reportButton("SSO Login")
                }
                1 -> {
                    Helpers.openCustomTab(this, HavingAProblemNotRegistered.getSupportUrl(this, true))
                    Segment.reportButton("Next web registered")
                }
                2 -> {
                    Helpers.openCustomTab(this, HavingAProblemNotRegistered.getSupportUrl(this, true))
                    Segment.reportButton("Next no account")
                }
            }
        }
        // A long press starts SSO only when row 0 is chosen, skipping the error check and
        // analytics, and returns true to consume the event.
        findViewById<DictionaryButton>(R.id.confirmBtn).setOnLongClickListener {
            if (selectedIndex == 0) {
                startSSO()
            }
            true
        }
        initAdapter()
    }

    companion object {
        fun isUsingSSO(context: Context): Boolean {
            return context.resources.getBoolean(com.abbott.adc.freestyle.mfs.us.R.bool.is_sso)
        }
    }

    /**
     * Each call reads ssoViewModel.config, which starts a fresh config request and returns new
     * LiveData, so every tap adds a new observer for its own request.
     */
    private fun startSSO() {
        // create and display loading dialog
        val loadingDialog = EvvolorLoadingDialog(this)
        loadingDialog.show()
        // Stored in the field as the current dialog; the observer dismisses its own dialog.
        this.loadingDialog = loadingDialog

        ssoViewModel.config.observe(this, object : Observer<Resource<String>> {
            override fun onChanged(resource: Resource<String>) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        loadingDialog.dismiss()
                        // On success the authorize URI is built from SSO values read from shared
                        // preferences and opened in a custom tab.
                        ssoViewModel.getAuthorizeUri()?.let { uri ->
                            Helpers.openCustomTab(this@SSOLoginActivity, uri.toString())
                        }
                    }
                    Status.ERROR -> {
                        loadingDialog.dismiss()
                        // Error code 7008 selects the internet connection dialog; every other code
                        // shows the general error.
                        if (ErrorCodes.strErrorToInt(resource.message) == 7008) {
                            ErrorDialog.showInternetConnectionErrorDialog(this@SSOLoginActivity)
                        } else {
                            ErrorDialog.showGeneralError(this@SSOLoginActivity)
                        }
                    }
                    else -> Unit
                }
            }
        })
    }

    private fun initAdapter() {
        // Row order matters: positions 0, 1 and 2 here are the indices the confirm handler
        // switches on.
        dataList = listOf(
            UnregisteredUsersAdapter.UnregisteredData(
                "Unregistered_users_app_registration_title",
                "Unregistered_users_app_registration_subtitle",
                com.abbott.adc.freestyle.mfs.us.R.drawable.mobile_unregistered
            ),
            UnregisteredUsersAdapter.UnregisteredData(
                "Unregistered_users_web_registration_title",
                "Unregistered_users_web_registration_subtitle",
                com.abbott.adc.freestyle.mfs.us.R.drawable.web_unregistered
            ),
            UnregisteredUsersAdapter.UnregisteredData(
                "Unregistered_users_no_registration_title",
                "Unregistered_users_no_registration_subtitle",
                com.abbott.adc.freestyle.mfs.us.R.drawable.icon_help
            )
        )
        val rvChooser = findViewById<RecyclerView>(R.id.rvChooser)
        // Selecting a row stores its index and relabels the confirm button, using the Login_sso
        // text for row 0 and Next_button otherwise.
        rvChooser.adapter = UnregisteredUsersAdapter(dataList){ index ->
            selectedIndex = index

            findViewById<DictionaryButton>(R.id.confirmBtn)
                .setText( if (selectedIndex == 0) Dictionary.get("Login_sso") else Dictionary.get("Next_button"))
        }
    }
}
