/*
 * Matches a Field by name: apply casts its argument to Field and reports whether that field's name
 * equals the string f$0 captured at construction.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final /* synthetic */ class AbstractDataType$$ExternalSyntheticLambda0 {
    @NonNull
    public String f$0;

    public AbstractDataType$$ExternalSyntheticLambda0(@NonNull String str) {
        this.f$0 = str;
    }

    public final boolean apply(@NonNull Object obj) {
        // The cast is unchecked, so passing anything other than a Field throws ClassCastException.
        return ((Field) obj).getName().equals(this.f$0);
    }
}
