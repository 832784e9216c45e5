/*
 * Lets the user pick email or phone as the login verification method. onViewCreated gets the
 * VerificationViewModel of the activity and sets its data to an empty string. It then fills both
 * option items with dictionary labels and icons and sends the header texts to the view model. A
 * click marks the option as selected and reports the method to the view model a little later.
 */
package com.evvolor.app.presentation.login.verification

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.onboarding.resetPassword.SelectableOptionItem
import com.evvolor.app.presentation.login.verification.model.VerificationMethod
import com.evvolor.app.presentation.login.verification.model.VerificationViewModel
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.app.R as EvvolorR

class SelectVerificationMethodFragment : VerificationLoginFragment(R.layout.fragment_select_method) {
	override fun getAppScreenName() = "Login"
	private lateinit var verificationViewModel: VerificationViewModel

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Scoping the view model to the activity makes this fragment share one instance with the
		// other fragments of that activity.
		verificationViewModel = ViewModelProvider(activity as ViewModelStoreOwner)[VerificationViewModel::class.java]
		verificationViewModel.data = ""
		initView()
	}

	private fun initView() {
		with(requireView().findViewById<SelectableOptionItem>(EvvolorR.id.email)) {
			setData(Dictionary.get("Login_email"), R.drawable.ic_send_email)
			setOnClickListener {
				this.isSelected = true
				onMethodClick(VerificationMethod.Email)
			}
		}
		with(requireView().findViewById<SelectableOptionItem>(EvvolorR.id.sms)) {
			setData(Dictionary.get("Login_phone"), R.drawable.ic_send_sms)
			setOnClickListener {
				isSelected = true
				onMethodClick(VerificationMethod.Phone)
			}
		}
		setParentText()
	}

	private fun onMethodClick(method: VerificationMethod) {
		// The delayed post runs after the click listener returns, so the option shows as selected
		// before selectMethod runs 50 ms later.
		Handler(Looper.getMainLooper()).postDelayed({
			verificationViewModel.selectMethod(method)
		}, 50)
	}

	/**
	 * The message is ignored, so every error shows the same general dialog.
	 */
	override fun displayError(message: String?) {
		ErrorDialog.showGeneralError(requireActivity())
	}

	override fun validate(): Boolean {
		return true
	}

	fun setParentText(){

		// This call must come after verificationViewModel is assigned, because reading the
		// lateinit field earlier throws.
		verificationViewModel.fieldTextContent.setValue(Dictionary.get("Log_in_header") to Dictionary.get("Login_email_phone"))
	}

}
