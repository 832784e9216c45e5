/*
 * Consumer that writes each received Field into the StringBuilder given at construction, with ", "
 * after each one, mutating that builder in place.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import java.util.function.Consumer;

public final /* synthetic */ class AbstractDataType$$ExternalSyntheticLambda2 implements Consumer {
    @NonNull
    public StringBuilder f$0;

    public AbstractDataType$$ExternalSyntheticLambda2(@NonNull StringBuilder builder) {
        this.f$0 = builder;
    }

    @Override
    public final void accept(@NonNull Object obj) {
        // Uses the same format as the other appending consumer: the Field's string form, then a
        // separator, even after the final element.
        this.f$0.append((Field) obj).append(", ");
    }
}
