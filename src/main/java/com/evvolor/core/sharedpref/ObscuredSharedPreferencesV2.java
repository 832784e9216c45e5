package com.evvolor.core.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvolor.core.utils.encryption.EncryptionHelper;

/**
 * Obscured preferences encrypted by EncryptionHelper with a password-based cipher, keyed by the
 * secret set through setSecret and salted with the device id.
 */
public class ObscuredSharedPreferencesV2 extends AbsObscuredSharedPreferences {
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final int ITERATIONS = 20;

    public ObscuredSharedPreferencesV2(Context context, SharedPreferences delegate, boolean encryptKeys) {
        super(context, delegate, encryptKeys);
    }

    @Override
    public String encrypt(String value) {
        return EncryptionHelper.encrypt(ALGORITHM, ITERATIONS, value, secret);
    }

    @Override
    public String decrypt(String value) {
        return EncryptionHelper.decrypt(ALGORITHM, ITERATIONS, value, secret);
    }
}
