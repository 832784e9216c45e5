/*
 * Shows the signed-in user's profile as a list of rows whose visibility and editability come from
 * shared-preference flags. onViewCreated builds the rows and routes taps on name, email, phone and
 * password to their bottom sheets after reporting the button to Segment. It then observes the user
 * LiveData, and each emission rewrites a row's text only when it differs from what the adapter
 * already shows. The update helpers read profileAdapter, so they depend on it being assigned
 * before the observer is registered.
 */
package com.evvolor.app.profile

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.ActionBarFragment
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.profile.adapter.ProfileAdapter
import com.evvolor.app.profile.email.EmailBottomSheet
import com.evvolor.app.profile.fullName.FullNameBottomSheet
import com.evvolor.app.profile.model.ProfileData
import com.evvolor.app.profile.model.ProfileRowId
import com.evvolor.app.profile.model.ProfileRowStatus
import com.evvolor.app.profile.password.PasswordBottomSheet
import com.evvolor.app.profile.phone.PhoneBottomSheet
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor

class ProfileFragment : ActionBarFragment(R.layout.profile_fragment) {

    private lateinit var profileAdapter: ProfileAdapter

    /**
     * Back navigation is handed to the host activity's own back handling.
     */
    override fun getOnBackPress(): () -> Unit = {
        requireActivity().onBackPressed()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        val recyclerView = requireView().findViewById<RecyclerView>(com.evvolor.app.R.id.profileRV)
        recyclerView.adapter = ProfileAdapter(getProfileList()
                ) { id: ProfileRowId ->
            when (id) {
                ProfileRowId.FULL_NAME -> {
                    Segment.reportButton("full name")
                    openBottomSheet(FullNameBottomSheet())
                }
                ProfileRowId.EMAIL -> {
                    Segment.reportButton("email")
                    openBottomSheet(EmailBottomSheet())
                }
                ProfileRowId.PHONE -> {
                    Segment.reportButton("phone")
                    openBottomSheet(PhoneBottomSheet())
                }
                ProfileRowId.PASSWORD -> {
                    Segment.reportButton("password")
                    openBottomSheet(PasswordBottomSheet())
                }
                else -> {}
            }
        }
        // Keeps a typed reference so the update helpers can reach itemList and updateTextById.
        profileAdapter = recyclerView.adapter as ProfileAdapter
        // Bound to the view lifecycle, so updates stop once the view is destroyed; the first
        // emission may also replace the text set by getProfileList.
        UserEvvolor.getUserEvvolorLiveData().observe(viewLifecycleOwner) {
            val fName = it.getfNameUser()
            val lName = it.getlNameUser()
            updateFullName(fName, lName)
            val email = it.email
            updateEmail(email)
            val phone = it.countryPhoneUser + " " + it.phoneUser
            updatePhone(phone)
        }
    }

    private fun updatePhone(newPhone: String) {
        // When the phone row is hidden, find returns null and nothing is updated.
        profileAdapter.itemList.find { it.id == ProfileRowId.PHONE }?.let {
            // Normalize to "+<country> <number>"
            val phone = newPhone.replaceFirst("-", " ").let { str ->
                if (!str.startsWith("+")) {
                    "+$str"
                } else str
            }
            // Unchanged phones cause no adapter update; for example "44 20-7946" becomes "+44 20
            // 7946" before this check, since only the first hyphen turns into a space.
            if (phone != it.text) {
                profileAdapter.updateTextById(profileAdapter.itemList.indexOf(it), phone)
            }
        }
    }

    private fun updateEmail(newEmail: String) {
        profileAdapter.itemList.find { it.id == ProfileRowId.EMAIL }
            ?.let {
                if (newEmail != it.text) {
                    // The row's current position in itemList is used, so hidden rows earlier in
                    // the list don't shift the target.
                    profileAdapter.updateTextById(profileAdapter.itemList.indexOf(it), newEmail)
                }
            }
    }

    private fun updateFullName(fName: String, lName: String) {
        profileAdapter.itemList.find { it.id == ProfileRowId.FULL_NAME }
            ?.let {
                val newName = "$fName $lName"
                if (newName != it.text) {
                    // Here positions come from enum ordinals rather than indexOf, so this assumes
                    // the header and name rows sit at the list positions matching those ordinals;
                    // the header row, built with empty text, receives the name too.
                    profileAdapter.updateTextById(ProfileRowId.FULL_NAME.ordinal, newName)
                    profileAdapter.updateTextById(ProfileRowId.HEADER.ordinal, newName)
                }
            }
    }

    private fun getFullName(): String {
        return UserEvvolor.getInstance().getfNameUser() + " " + UserEvvolor.getInstance().getlNameUser()
    }

    private fun getProfileList(): List<ProfileData> {
        val sharedPreferences = Core.instance.sharedPreferences
        // MY_PROFILE_ALL makes every row non-editable; email and phone also become non-editable
        // when their "email" or "phone" flag is stored as false, which defaults to true.
        val allFields = sharedPreferences.getBoolean("MY_PROFILE_ALL", false)
        val nameDisabled = allFields || sharedPreferences.getBoolean("MY_PROFILE_NAME", false)
        val nameStatus = if (nameDisabled) ProfileRowStatus.NotEditable else ProfileRowStatus.Editable
        val emailDisabled = allFields || sharedPreferences.getBoolean("MY_PROFILE_EMAIL", false)
                || !sharedPreferences.getBoolean("email", true)
        val emailStatus = if (emailDisabled) ProfileRowStatus.NotEditable else ProfileRowStatus.Editable
        val phoneDisabled = allFields || sharedPreferences.getBoolean("MY_PROFILE_PHONE", false)
                || !sharedPreferences.getBoolean("phone", true)
        val phoneStatus = if (phoneDisabled) ProfileRowStatus.NotEditable else ProfileRowStatus.Editable
        val passwordDisabled = allFields || sharedPreferences.getBoolean("MY_PROFILE_PASSWORD", false)
        val passwordStatus = if (passwordDisabled) ProfileRowStatus.NotEditable else ProfileRowStatus.Editable
        // A hidden flag drops the row entirely, and filterNotNull closes the gap, so later rows
        // move up one position.
        val nameHidden = sharedPreferences.getBoolean("MY_PROFILE_NAME_HIDDEN", false)
        val emailHidden = sharedPreferences.getBoolean("MY_PROFILE_EMAIL_HIDDEN", false)
        val phoneHidden = sharedPreferences.getBoolean("MY_PROFILE_PHONE_HIDDEN", false)
        val passHidden = sharedPreferences.getBoolean("MY_PROFILE_PASSWORD_HIDDEN", false)
        // The header always comes first; the password row appears only when it is editable and not
        // hidden, so it is never shown as NotEditable.
        return listOf(
            ProfileData("",
                R.drawable.profile_image,
                ProfileAdapter.ProfileTypes.HEADER,
                ProfileRowId.HEADER
            ),
            if (!nameHidden) ProfileData(getFullName(), R.drawable.ic_name, ProfileAdapter.ProfileTypes.TYPE_LONELY, ProfileRowId.FULL_NAME, status = nameStatus) else null,
            if (!emailHidden) ProfileData(UserEvvolor.getInstance().email, R.drawable.ic_email, ProfileAdapter.ProfileTypes.TYPE_LONELY, ProfileRowId.EMAIL, status = emailStatus) else null,
            if (!phoneHidden) ProfileData("+" + UserEvvolor.getInstance().countryPhoneUser + " " + UserEvvolor.getInstance().phoneUser, R.drawable.ic_phone, ProfileAdapter.ProfileTypes.TYPE_LONELY, ProfileRowId.PHONE, status = phoneStatus) else null,
            if (passwordStatus == ProfileRowStatus.Editable && !passHidden) ProfileData("", R.drawable.ic_password_and_hide, ProfileAdapter.ProfileTypes.TYPE_LONELY, ProfileRowId.PASSWORD, status = passwordStatus) else null,
        ).filterNotNull()
    }

    private fun openBottomSheet(sheet: AnalyticsBaseBottomSheet) {
        // The sheet's simple class name serves as the fragment tag.
        sheet.show(childFragmentManager, sheet::class.simpleName)
    }

    override fun getActionBarColor() = R.color.status_bar_color

    override fun getTitle(): String {
        return "Profile_title"
    }

    override fun getScreenName(): String {
        return "Account"
    }
}
