/*
 * Describes a named string field of a data type, tagged with one of the Type constants. The
 * constructor requires a non-empty name and stores the type as given. isReadOnly and isRequired
 * both return false, and toString labels the field Optional.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;

/**
 * Class to define string field support.
 */
public final class StringField implements Field {

    @Type
    private final String type;

    private final String name;

    /**
     * Allowed string types.
     */
    public @interface Type {
        @NonNull
        String NAME = "name";
        @NonNull
        String CLIENT_ID = "client ID";
        @NonNull
        String DESCRIPTION = "description";
    }

    StringField(String name, @Type String type, boolean isReadOnly, boolean isRequired) {
        // Throws through Preconditions when the name is null or empty; the type argument is not
        // checked against Type.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "Field name can not be null or empty");
        this.name = name;
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // Example: a field named "title" of type DESCRIPTION prints as "Optional StringField title
        // (description)".
        return "Optional "
            + StringField.class.getSimpleName()
            + " "
            + name
            + " ("
            + type
            + ")";
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isRequired() {
        return false;
    }
}
