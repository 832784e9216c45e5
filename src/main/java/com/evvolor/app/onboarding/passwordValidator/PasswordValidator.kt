/*
 * Keeps one shared PasswordValidation inside LiveData and supplies a TextWatcher that writes each
 * edited text into it. After every edit, the same instance is assigned back to the LiveData so
 * observers are notified even though the object itself did not change.
 */
package com.evvolor.app.onboarding.passwordValidator

import android.text.Editable
import android.text.TextWatcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class PasswordValidator {
    var passwordData: MutableLiveData<PasswordValidation> = MutableLiveData(PasswordValidation())
        private set
    val passwordResult: LiveData<PasswordValidation> get() = passwordData

    fun getPasswordTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                passwordData.value?.apply {
                    password = editable.toString()
                }.also {
                    // Assigning the changed instance again is what notifies observers, and
                    // setValue must run on the main thread, where text callbacks run.
                    passwordData.value = it!!
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }
}
