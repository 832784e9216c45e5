package com.evvolor.auth

import androidx.lifecycle.LiveData
import backend.addUser
import com.evvolor.auth.login.LoginViewModel
import com.evvolor.auth.resetPassword.LoginUserData
import com.evvolor.auth.resetPassword.ResetPasswordViewModel
import com.evvolor.auth.verification.Verification
import com.evvolor.await
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.SendDataCallbackWithResult
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() {
        useBackend()
        addUser("ann@example.com", "secret1", JSONObject().put("first_name", "Ann"))
    }

    private fun <T> LiveData<Resource<T>>.result(): Resource<T> {
        observeForever { }
        await("a result") { value?.status == Status.SUCCESS || value?.status == Status.ERROR }
        return value!!
    }

    @Test
    fun logInWithUserNameAndPasswordAndRefuseAWrongPassword() {
        val wrong = LoginViewModel()
        wrong.login("ann@example.com", "nope")
        assertEquals("7012", wrong.loginState.result().message)

        val viewModel = LoginViewModel()
        viewModel.login("ann@example.com", "secret1")
        assertEquals(Status.SUCCESS, viewModel.loginState.result().status)
        val user = UserEvvolor.getInstance()
        assertEquals("Ann", user.fNameUser)
        assertTrue(user.token.startsWith("token-"))
    }

    @Test
    fun resetThePasswordWithAPasscodeThenLogInWithIt() {
        val viewModel = ResetPasswordViewModel()
        viewModel.sendPasscode("ann@example.com", "EMAIL")
        val userId = JSONObject(viewModel.sendPasscodeState.result().data!!).getInt("user_id")

        viewModel.confirmPasscode("0000", userId)
        await("the wrong passcode's error") { viewModel.sendPasscodeState.value?.message == "7031" }
        viewModel.confirmPasscode("123456", userId)
        await("the passcode confirmed") { viewModel.sendPasscodeState.value?.status == Status.SUCCESS }
        viewModel.resetPassword(userId, "123456", "secret2")
        await("the new password") { viewModel.loginUserData == LoginUserData("ann@example.com", "secret2") }

        val login = LoginViewModel()
        login.login("ann@example.com", "secret2")
        assertEquals(Status.SUCCESS, login.loginState.result().status)
    }

    @Test
    fun registrationOtpIsRequestedAndConfirmed() {
        val phone = addUser("bob@example.com", "secret1").getString("phone")
        val requested = androidx.lifecycle.MutableLiveData<Resource<String>>()
        val request = Verification.RequestOTP(phone = phone)
        request.enqueue(SendDataCallbackWithResult(requested, request))
        val userId = JSONObject(requested.result().data!!).getInt("user_id").toString()

        val confirmed = androidx.lifecycle.MutableLiveData<Resource<String>>()
        val confirm = Verification.ConfirmOTP(userId, "123456", false)
        confirm.enqueue(SendDataCallbackWithResult(confirmed, confirm))
        assertEquals(Status.SUCCESS, confirmed.result().status)
    }
}
