/*
 * Registers the seven series data types as shared constants and indexes them in two ways: byName
 * maps each type's name to its constant, and sampleTypesByType maps each series type to its
 * matching SampleDataTypes constant. The static block fills both maps after the constants above it
 * are initialized, which it needs because it calls getName on them. fromName and hasName resolve
 * names, for example when a parceled type name becomes a constant again. correspondingTypes
 * inverts the sample map lazily.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.healthdata.internal.CollectionSets;
import com.google.android.libraries.healthdata.internal.DataTypeMapBuilder;
import com.google.android.libraries.healthdata.internal.FieldValueMap;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * All supported data types for series data.
 */
public final class SeriesDataTypes {

    @NonNull
    public static final DataType.SpeedSeriesDataType SPEED =
            new DataType.SpeedSeriesDataType();
    @NonNull
    public static final DataType.PaceSeriesDataType PACE =
            new DataType.PaceSeriesDataType();
    @NonNull
    public static final DataType.PowerSeriesDataType POWER =
            new DataType.PowerSeriesDataType();
    @NonNull
    public static final DataType.HeartRateSeriesDataType HEART_RATE =
            new DataType.HeartRateSeriesDataType();
    @NonNull
    public static final DataType.CyclingPedalingCadenceSeriesDataType CYCLING_PEDALING_CADENCE =
            new DataType.CyclingPedalingCadenceSeriesDataType();
    @NonNull
    public static final DataType.LocationSeriesDataType LOCATION =
            new DataType.LocationSeriesDataType();
    @NonNull
    public static final DataType.StepsCadenceSeriesDataType STEPS_CADENCE =
            new DataType.StepsCadenceSeriesDataType();

    /**
     * Name-to-type index read by fromName, hasName and getAllDataTypes, and nothing here changes
     * it after the static block.
     */
    private static final FieldValueMap byName;

    /**
     * Package-private; read by getCorrespondingSampleDataType and by correspondingTypes.
     */
    static final FieldValueMap sampleTypesByType;

    /** Pairs each sample type with its series type: sampleTypesByType read the other way. */
    static final Supplier<Map<Object, Object>> correspondingTypes =
            Suppliers.memoize(() -> {
                // Suppliers.memoize runs this once, on the first get, and returns the same map
                // afterwards. Because it does not run during class initialization, it does not
                // matter that this field is declared before the static block fills
                // sampleTypesByType.
                Map<Object, Object> bySampleType = new HashMap<>();
                SeriesDataTypes.sampleTypesByType.forEach(
                        (series, sample) -> bySampleType.put(sample, series));
                return bySampleType;
            });

    static {
        // Keys are each constant's own getName, so fromName accepts the same strings that
        // writeToParcel in SeriesDataSet and SeriesReadSpec write for the type.
        DataTypeMapBuilder byNameBuilder = new DataTypeMapBuilder();
        byNameBuilder.put(CYCLING_PEDALING_CADENCE.getName(), CYCLING_PEDALING_CADENCE);
        byNameBuilder.put(HEART_RATE.getName(), HEART_RATE);
        byNameBuilder.put(LOCATION.getName(), LOCATION);
        byNameBuilder.put(PACE.getName(), PACE);
        byNameBuilder.put(POWER.getName(), POWER);
        byNameBuilder.put(SPEED.getName(), SPEED);
        byNameBuilder.put(STEPS_CADENCE.getName(), STEPS_CADENCE);
        byName = byNameBuilder.build();
        DataTypeMapBuilder sampleTypesBuilder = new DataTypeMapBuilder();
        sampleTypesBuilder.put(CYCLING_PEDALING_CADENCE, SampleDataTypes.CYCLING_PEDALING_CADENCE);
        sampleTypesBuilder.put(HEART_RATE, SampleDataTypes.HEART_RATE);
        sampleTypesBuilder.put(LOCATION, SampleDataTypes.LOCATION);
        sampleTypesBuilder.put(PACE, SampleDataTypes.PACE);
        sampleTypesBuilder.put(POWER, SampleDataTypes.POWER);
        sampleTypesBuilder.put(SPEED, SampleDataTypes.SPEED);
        sampleTypesBuilder.put(STEPS_CADENCE, SampleDataTypes.STEPS_CADENCE);
        sampleTypesByType = sampleTypesBuilder.build();
    }

    /**
     * Returns the {@link DataType} for the given name.
     *
     * @param name A String - the name of a data type.
     * @return the series data type with the matching name.
     * @throws IllegalArgumentException if there is no series data type with that name.
     */
    @NonNull
    public static SeriesDataType fromName(@NonNull String name) {
        // An unregistered name yields null from the map and leads to the exception below.
        SeriesDataType dataType = (SeriesDataType) byName.get(name);
        if (dataType != null) {
            return dataType;
        } else {
            throw new IllegalArgumentException("No SeriesDataType named " + name);
        }
    }

    /**
     * Returns all of the supported {@link SeriesDataType}s.
     */
    @NonNull
    public static Set<SeriesDataType> getAllDataTypes() {
        // Builds the set from byName's values, so it lists the types registered in the static
        // block.
        return CollectionSets.copyOf(byName.valuesCollection());
    }

    @Nullable
    public static SampleDataType getCorrespondingSampleDataType(@NonNull SeriesDataType seriesDataType) {
        // Returns null for a series type that was not paired in the static block.
        return (SampleDataType) sampleTypesByType.get(seriesDataType);
    }

    static boolean hasName(String name) {
        // Lets callers test a name without catching the IllegalArgumentException that fromName
        // throws.
        return byName.containsKey(name);
    }

    private SeriesDataTypes() {
    }
}
