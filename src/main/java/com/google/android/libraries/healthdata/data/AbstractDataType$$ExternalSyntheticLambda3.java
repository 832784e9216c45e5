/*
 * Consumer that sorts each received Field into three caller-owned collection builders, which it
 * mutates in place. The name of every field goes into the names builder, and the Field itself goes
 * into either the required builder or the optional builder, depending on isRequired.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.CollectionBuilder;

import java.util.function.Consumer;

public final /* synthetic */ class AbstractDataType$$ExternalSyntheticLambda3 implements Consumer {
    public CollectionBuilder f$0;
    public CollectionBuilder f$1;
    public CollectionBuilder f$2;

    public AbstractDataType$$ExternalSyntheticLambda3(CollectionBuilder names, CollectionBuilder requiredFields,
            CollectionBuilder optionalFields) {
        this.f$0 = names;
        this.f$1 = requiredFields;
        this.f$2 = optionalFields;
    }

    @Override
    public final void accept(@NonNull Object obj) {
        CollectionBuilder names = this.f$0;
        CollectionBuilder requiredFields = this.f$1;
        CollectionBuilder optionalFields = this.f$2;
        Field field = (Field) obj;
        names.add(field.getName());
        if (field.isRequired()) {
            requiredFields.add(field);
            // Returning early keeps a required field out of the optional builder, so each Field
            // lands in exactly one of the two.
            return;
        }
        optionalFields.add(field);
    }
}
