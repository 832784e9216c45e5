/*
 * Lazily created singleton that maps numeric server error codes to localized dictionary text. The
 * table is filled in the constructor from Dictionary, so its texts are those current at first use
 * unless setHashCode is called again. getDictionaryByCode parses the code string through
 * strErrorToInt and looks it up. Unknown codes return null after an error log.
 */
package com.evvolor.app.lib;

import com.evvolor.core.dictionary.Dictionary;
import com.evvolor.logger.Logger;

import java.util.HashMap;

public class ErrorCodes {

    private static ErrorCodes errorCodes;
    private final HashMap<Integer, String> hasCodeError;

    private ErrorCodes() {
        hasCodeError = new HashMap<>();
        setHashCode();
    }

    /**
     * The first call builds the table, and each later call returns that same instance.
     */
    public static ErrorCodes getInstance() {
        if (errorCodes == null)
            errorCodes = new ErrorCodes();

        return errorCodes;
    }

    private HashMap<Integer, String> getHasCodeError() {
        return hasCodeError;
    }

    /**
     * Uses put, so a repeat call overwrites each entry with the dictionary's current text. Several
     * codes share one key: 7011 and 7012 share one, and 7015, 7016, 7017 and 7024 share another.
     */
    public void setHashCode() {
        hasCodeError.put(7007, Dictionary.get("General_error_text"));
        hasCodeError.put(7001, Dictionary.get("Error_incorrect_ID"));
        hasCodeError.put(7010, Dictionary.get("Error_user_unidentified"));
        hasCodeError.put(7011, Dictionary.get("Email_password_log_in_error_text"));
        hasCodeError.put(7012, Dictionary.get("Email_password_log_in_error_text"));
        hasCodeError.put(7013, Dictionary.get("Error_incorrect_password"));
        hasCodeError.put(7014, Dictionary.get("Error_invalid_register_token"));
        hasCodeError.put(7015, Dictionary.get("Error_user_not_authorized"));
        hasCodeError.put(7016, Dictionary.get("Error_user_not_authorized"));
        hasCodeError.put(7017, Dictionary.get("Error_user_not_authorized"));
        hasCodeError.put(7018, Dictionary.get("Email_exists_inline_error"));
        hasCodeError.put(7019, Dictionary.get("Mobile_number_exists_inline_error"));
        hasCodeError.put(7020, Dictionary.get("Error_email_address_and_mobile_number_exist"));
        hasCodeError.put(7021, Dictionary.get("Error_related_accounts"));
        hasCodeError.put(7022, Dictionary.get("Error_reset_password_phone_number_doesnt_exist"));
        hasCodeError.put(7023, Dictionary.get("Error_reset_password_expired"));
        hasCodeError.put(7024, Dictionary.get("Error_user_not_authorized"));
        hasCodeError.put(7025, Dictionary.get("Error_missing_details_upon_login"));
        hasCodeError.put(7026, Dictionary.get("Access_code_error"));
        hasCodeError.put(7030, Dictionary.get("Forget_password_user_not_found_error_text"));
        hasCodeError.put(7031, Dictionary.get("Forget_password_verification_error"));
        hasCodeError.put(7032, Dictionary.get("Forget_password_expired_error"));
        hasCodeError.put(7027, "");
        hasCodeError.put(7033,Dictionary.get("Forget_password_similar_password_error_text"));
        hasCodeError.put(7034, Dictionary.get("Login_attempts_exceeded_error_text"));
    }

    /**
     * Worked example: "7013" parses to 7013 and gives the incorrect-password text. "abc" falls
     * back to 7007 and gives the general error text. "9999" is absent, so it logs and returns
     * null, and callers must handle null.
     */
    public static String getDictionaryByCode(String errorCode) {
        String dictionary = getInstance().getHasCodeError()
                .get(strErrorToInt(errorCode));

        if (dictionary == null)
            Logger.e("ErrorCodes", "errorCode not exists");

        return dictionary;
    }

    /**
     * Never throws. Integer.parseInt raises NumberFormatException for null, empty or non-numeric
     * input, and each of these yields 7007.
     */
    public static int strErrorToInt(String strErrorCodeServer) {
        int errorCode;
        try {
            errorCode = Integer.parseInt(strErrorCodeServer);
        } catch (NumberFormatException nfe) {
            errorCode = 7007;
            Logger.e("ErrorCodes", "strErrorCodeServer is not a number, the error code was: " + strErrorCodeServer);
        }

        return errorCode;
    }
}
