/*
 * String constants naming activity event kinds, grouped in an annotation type.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface ActivityEventType {

    @NonNull String REST = "rest";
    @NonNull String PAUSE = "pause";
}
