package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

/** Representation of gender type. */
@StringDef(value = {
        GenderType.FEMALE,
        GenderType.MALE,
        GenderType.UNSPECIFIED
})
public @interface GenderType {
    /** Female. */
    @NonNull
    String FEMALE = "female";

    /** Male. */
    @NonNull
    String MALE = "male";

    /** Unspecified. */
    @NonNull
    String UNSPECIFIED = "unspecified";
}
