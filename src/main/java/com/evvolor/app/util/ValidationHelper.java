/*
 * Validates user input fields. Names and meal names are checked against character-class patterns
 * with length bounds. Email must pass both a character pattern and Apache Commons EmailValidator.
 * Phone numbers are joined with an area code and checked with libphonenumber. The name validators
 * trim the EditText in place.
 */
package com.evvolor.app.util;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.regex.Pattern;

import org.apache.commons.validator.routines.EmailValidator;

public class ValidationHelper {
    /**
     * Allows 2 to 20 characters from Latin letters, space, the listed accented letters and the
     * Hebrew range א-ת.
     */
    public static Pattern FIRST_NAME = Pattern.compile("^[a-zA-Z çáéíóúâêôãõàèìòùßäöüÄÖÜא-ת]{2,20}$", Pattern.CASE_INSENSITIVE);
    public static Pattern LAST_NAME = Pattern.compile("^[a-zA-Z çáéíóúâêôãõàèìòùßäöüÄÖÜא-ת]{2,20}$", Pattern.CASE_INSENSITIVE);
    /**
     * Allows 4 to 40 characters, so "a@b" fails here and EmailValidator is never reached.
     */
    private static Pattern EMAIL = Pattern.compile("^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~@.-]{4,40}$", Pattern.CASE_INSENSITIVE);
    /**
     * Allows 2 to 15 characters and adds digits, & and % to the name alphabet, with no
     * Hebrew-specific change.
     */
    public static Pattern MEAL_NAME = Pattern.compile("^[0-9a-zA-Z ßäöüÄÖÜçáéíóúâêôãõàèìòù&%א-ת]{2,15}$", Pattern.CASE_INSENSITIVE);

    //remove preceding and trailing "extra" spaces and lines (but not whitespace)
    public static String REMOVE_EXTRA_SPACES_AND_LINES_REGEX="(?m)(^\\s+|[\\s&&[^\\n]](?=\\s|$)|\\s+\\z)";

    public static boolean validateFirstName(EditText etfName) {
        String text = etfName.getText().toString();
        String textTrimed = text.trim();
        // The field is rewritten only when trimming changed it, and the cursor moves to the end of
        // the trimmed text.
        if (!text.equals(textTrimed)) {
            etfName.setText(textTrimed);
            etfName.setSelection(textTrimed.length());
            text = textTrimed;
        }

        // Text that is empty after trimming fails without running the pattern.
        if (text.length() > 0)
            return FIRST_NAME.matcher(text).matches();
        else
            return false;
    }

    /**
     * Same trimming and cursor handling as validateFirstName, checked against LAST_NAME.
     */
    public static boolean validateLastName(EditText etLName) {

        String text = etLName.getText().toString();
        String textTrimed = text.trim();
        if (!text.equals(textTrimed)) {
            etLName.setText(textTrimed);
            etLName.setSelection(textTrimed.length());
            text = textTrimed;
        }

        if (text.length() > 0)
            return LAST_NAME.matcher(text).matches();
        else
            return false;
    }

    public static boolean checkEmailError(EditText etEmail) {
        String email = etEmail.getText().toString();
        // Returns true on an error, the opposite sense to the name validators; the || stops at the
        // first failing check.
        return !EMAIL.matcher(email).matches() || !isEmailValid(email);
    }

    /**
     * Validation the entered phone number
     *
     * @param phoneNumber  phone number EditText
     * @param mTVareaCode  Country code TextView
     * @return true if entered phone number valid
     */
    public static boolean checkPhone(EditText phoneNumber, TextView mTVareaCode) {
        // The empty check comes first because getUserPhone reads charAt(0), which throws on an
        // empty string.
        return !TextUtils.isEmpty(phoneNumber.getText()) && isPhoneValid(getUserPhone(phoneNumber, mTVareaCode));
    }

    @NonNull
    public static String getUserPhone(EditText phoneNumberEt, TextView mTVareaCode) {
        String phoneNumber = phoneNumberEt.getText().toString();
        return getUserPhone(phoneNumber, mTVareaCode.getText().toString());
    }

    @NonNull
    public static String getUserPhone(String phoneNumber, String areaCode) {
        // Drops one leading zero, e.g. area code "972" and number "0501234567" give
        // "972-501234567".
        return areaCode + "-" + (phoneNumber.charAt(0) == '0' ? phoneNumber.substring(1) : phoneNumber);
    }

    private static boolean isEmailValid(String email) {
        return EmailValidator.getInstance().isValid(email);
    }

    public static boolean isPhoneValid(String phoneNumber) {
        // A leading "+" is added because parse is called with a null default region, which
        // requires an international number such as "+972-501234567".
        phoneNumber = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber phoneNum = phoneUtil.parse(phoneNumber, null);
            return phoneUtil.isValidNumber(phoneNum);
        } catch (NumberParseException e) {
            Log.d("ValidationHelper", "NumberParseException was thrown: " + e.toString());
        }
        return false;
    }
}
