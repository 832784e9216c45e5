/*
 * Aggregation result for one DataType, keeping long-valued and double-valued fields in two
 * separate maps. Instances come from Builder, which fills a FieldValueStore, runs its
 * required-field check and then builds both maps, or from the parcel constructor, which resolves
 * the type name and parses two Bundles back into maps. writeToParcel writes the same three values
 * under ids 1 to 3, and AggregatedValueCreator reads them back under the same ids, so the
 * annotations, the writer and the creator must agree on those ids.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.FieldValueMap;

import java.util.Arrays;
import java.util.Map;

/**
 * A value object representing aggregation results
 *
 * e.g. How many steps are taken in a period, or the blood pressure range for a period
 */
@SafeParcelable.Class(creator = "AggregatedValueCreator")
public final class AggregatedValue extends AbstractSafeParcelable implements NumericValueHolder {
    /**
     * Used by the Android parcel framework to rebuild instances; all reading is delegated to
     * AggregatedValueCreator.
     */
    @NonNull public static final Parcelable.Creator<AggregatedValue> CREATOR =
            new AggregatedValueCreator();

    /** Helps construct {@link AggregatedValue} instances. */
    public static final class Builder {
        private final DataType dataType;
        private final FieldValueStore valueStore;

        /**
         * The constructor is package-private, so code outside this package gets a builder only
         * through AggregatedValue.builder.
         */
        Builder(DataType dataType) {
            this.dataType = dataType;
            this.valueStore = new FieldValueStore();
        }

        /** Returns an {@link AggregatedValue} for this builder. */
        @NonNull
        public AggregatedValue build() {
            // The required-field check runs before either map is built, so if it fails, no
            // instance is created.
            valueStore.checkRequiredFieldsSet(dataType);
            return new AggregatedValue(
                    valueStore.buildLongValues(), valueStore.buildDoubleValues(), dataType);
        }

        /**
         * Sets the double value of a required field.
         *
         * @param value The double value
         */
        @NonNull
        public Builder setDoubleValue(double value) {
            valueStore.forceSetRequiredDouble(dataType, value);
            return this;
        }

        /**
         * Sets the long value of a required field.
         *
         * @param value The long value
         */
        @NonNull
        public Builder setLongValue(long value) {
            valueStore.forceSetRequiredLong(dataType, value);
            return this;
        }
        /**
         * Sets the double value of a field.
         *
         * @param doubleField the field whose value is being set
         * @param value the double value
         */
        @NonNull
        public Builder setDoubleValue(
                @NonNull DoubleField doubleField, double value) {
            valueStore.forceSetDouble(dataType, doubleField, value);
            return this;
        }

        /**
         * Sets the long value of a field.
         *
         * @param longField the field whose value is being set
         * @param value the long value
         */
        @NonNull
        public Builder setLongValue(@NonNull LongField longField, long value) {
            valueStore.forceSetLong(dataType, longField, value);
            return this;
        }
    }

    /**
     * Returns a {@link Builder} for a given {@link DataType}.
     *
     * @param dataType The {@link DataType} of this {@link AggregatedValue}
     */
    @NonNull
    public static Builder builder(@NonNull final DataType dataType) {
        return new Builder(dataType);
    }

    /**
     * Written as a Bundle through DataValueHelper.toLongBundle and read back by parseLongValues;
     * ids 1 to 3 must match writeToParcel and AggregatedValueCreator.
     */
    @SafeParcelable.Field(id = 1, getter = "getLongValuesBundle", type = "android.os.Bundle")
    private final FieldValueMap longValues;

    @SafeParcelable.Field(id = 2, getter = "getDoubleValuesBundle", type = "android.os.Bundle")
    private final FieldValueMap doubleValues;

    /**
     * Kept as a DataType but parceled only as its name, which the parcel constructor turns back
     * into a DataType through DataTypeHelper.
     */
    @SafeParcelable.Field(id = 3, getter = "getDataTypeName", type = "java.lang.String")
    private final DataType dataType;

    private AggregatedValue(
            FieldValueMap longValues, FieldValueMap doubleValues, DataType dataType) {
        this.longValues = longValues;
        this.doubleValues = doubleValues;
        this.dataType = dataType;
    }

    @SafeParcelable.Constructor
    AggregatedValue(
            @SafeParcelable.Param(id = 1) Bundle longValues,
            @SafeParcelable.Param(id = 2) Bundle doubleValues,
            @SafeParcelable.Param(id = 3) String dataType) {
        // The name is resolved three times with the same argument because a this(...) call must be
        // the first statement of a constructor, which leaves no place to keep a local. Both
        // parsers receive the resolved type along with their Bundle.
        this(
                DataValueHelper.parseLongValues(DataTypeHelper.dataTypeFromName(dataType), longValues),
                DataValueHelper.parseDoubleValues(
                        DataTypeHelper.dataTypeFromName(dataType), doubleValues),
                DataTypeHelper.dataTypeFromName(dataType));
    }

    @Override
    @NonNull
    public DataType getDataType() {
        return dataType;
    }

    @Override
    @NonNull
    public Double getDoubleValue() {
        // The type check runs before the map is read, so asking a long-valued type for a double
        // fails here instead of in the lookup.
        FieldTypeChecker.checkFieldType(dataType, DoubleField.class);
        return DataValueHelper.getOnlyDouble(doubleValues);
    }

    @Override
    @NonNull
    public Map<DoubleField, Double> getDoubleValues() {
        return doubleValues;
    }

    @Override
    @NonNull
    public Long getLongValue() {
        // Mirrors getDoubleValue: the field-type check against LongField comes first, then the
        // long map is read.
        FieldTypeChecker.checkFieldType(dataType, LongField.class);
        return DataValueHelper.getOnlyLong(longValues);
    }

    @Override
    @NonNull
    public Long getLongValue(@NonNull LongField longField) {
        // Unlike the no-argument form, this lookup skips the field-type check and goes straight to
        // the long map.
        return DataValueHelper.getLongValue(longValues, longField);
    }

    @Override
    @NonNull
    public Double getDoubleValue(@NonNull DoubleField doubleField) {
        return DataValueHelper.getDoubleValue(doubleValues, doubleField);
    }

    @Override
    @NonNull
    public Map<LongField, Long> getLongValues() {
        return longValues;
    }

    @Override
    public boolean isFieldSet(@NonNull com.google.android.libraries.healthdata.data.Field field) {
        // Dispatches on the concrete field class: a LongField is looked up only in the long map, a
        // DoubleField only in the double map, and any other kind of Field reports false.
        if (field instanceof LongField) {
            return this.longValues.containsKey((LongField)field);
        } else if (field instanceof DoubleField) {
            return this.doubleValues.containsKey((DoubleField)field);
        } else {
            return false;
        }
    }

    @Override
    @NonNull
    public String toString() {
        return DataValueHelper.describeValues(this);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity shortcut avoids comparing the maps when an instance is compared with
        // itself.
        if (this == other) {
            return true;
        }
        if (!(other instanceof AggregatedValue)) {
            return false;
        }
        AggregatedValue that = (AggregatedValue) other;
        // Only the two maps are compared, so two values with equal maps are equal whatever their
        // DataType.
        return AggregatedValue$$ExternalSyntheticBackport0.m(longValues, that.longValues)
                && AggregatedValue$$ExternalSyntheticBackport0.m(doubleValues, that.doubleValues);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same two maps that equals compares, keeping equal objects at
        // equal hashes.
        return Arrays.hashCode(new Object[]{
                longValues, doubleValues});
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // beginObjectHeader reserves a header whose length finishObjectHeader fills in later, so
        // every field write must sit between these two calls.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // With the final argument false, a null Bundle writes no field, and the creator then
        // leaves that Bundle null.
        SafeParcelWriter.writeBundle(
                parcel, 1, DataValueHelper.toLongBundle(longValues), false);
        SafeParcelWriter.writeBundle(
                parcel, 2, DataValueHelper.toDoubleBundle(doubleValues), false);
        // Only the type name crosses the parcel; the receiving side looks the DataType up again
        // from this string.
        SafeParcelWriter.writeString(parcel, 3, dataType.getName(), false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
