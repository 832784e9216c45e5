package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Types of sexual activity protection. */
public @interface SexualActivityProtection {
    /** Protected (ex: using contraception). */
    @NonNull String PROTECTED = "protected";

    /** Unprotected (ex: not using contraception). */
    @NonNull String UNPROTECTED = "unprotected";
}
