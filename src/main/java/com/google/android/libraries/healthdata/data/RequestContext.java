package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Objects;

/**
 * Request level metadata, holding the package of the calling client.
 */
@SafeParcelable.Class(creator = "RequestContextCreator")
public class RequestContext extends AbstractSafeParcelable {

    @NonNull
    public static final Parcelable.Creator<RequestContext> CREATOR = new RequestContextCreator();

    /**
     * Id 1 must match writeToParcel and the case in RequestContextCreator.
     */
    @SafeParcelable.Field(getter = "getCallingPackage", id = 1)
    private final String callingPackage;

    @SafeParcelable.Constructor
    RequestContext(@SafeParcelable.Param(id = 1) String callingPackage) {
        this.callingPackage = callingPackage;
    }

    /**
     * Returns a new {@link RequestContext} instance with the associated details.
     */
    @NonNull
    public static RequestContext create(@NonNull String callingPackage) {
        // Routes through the builder, which adds no validation, so the result equals a direct
        // constructor call.
        RequestContext.Builder builder = RequestContext.builder();
        builder.setCallingPackage(callingPackage);
        return builder.build();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof RequestContext) {
            RequestContext context = (RequestContext) o;
            return RequestContext$$ExternalSyntheticBackport0.objectsEqual(callingPackage, context.callingPackage);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the one field that equals compares, so equal contexts share a hash code.
        return Objects.hashCode(callingPackage);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int prefix = SafeParcelWriter.beginObjectHeader(dest);
        // The package is written with isNullable false, so it is expected to be set before the
        // context is parceled.
        SafeParcelWriter.writeString(
                dest, 1, getCallingPackage(), false /* isNullable */);
        SafeParcelWriter.finishObjectHeader(dest, prefix);
    }

    /**
     * Static factory for {@link RequestContext.Builder}.
     */
    @NonNull
    public static RequestContext.Builder builder() {
        return new Builder();
    }

    /**
     * Gets the package name of the client that called a method.
     */
    @NonNull
    public String getCallingPackage() {
        return callingPackage;
    }

    /**
     * Builder for {@link RequestContext} instances.
     */
    public static final class Builder {

        private String callingPackage;

        /**
         * Returns the constructed {@link RequestContext}.
         */
        @NonNull
        public RequestContext build() {
            // No field is required here; the package is passed on as last set, or null if never
            // set.
            return new RequestContext(callingPackage);
        }

        /**
         * Sets the package name of the client that called a method.
         */
        @NonNull
        public Builder setCallingPackage(@NonNull String packageName) {
            // A later call replaces the previous package name.
            this.callingPackage = packageName;
            return this;
        }
    }
}
