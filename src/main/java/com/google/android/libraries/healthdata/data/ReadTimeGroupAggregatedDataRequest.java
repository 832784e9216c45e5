package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A request for aggregated data from one or more series. The data can be grouped into finer levels
 * of time, as given by a {@link TimeGroupSpec}, and each group is aggregated.
 */
@SafeParcelable.Class(creator = "ReadTimeGroupAggregatedDataRequestCreator")
public final class ReadTimeGroupAggregatedDataRequest extends AbstractSafeParcelable {

    @NonNull
    public static final Parcelable.Creator<ReadTimeGroupAggregatedDataRequest> CREATOR =
            new ReadTimeGroupAggregatedDataRequestCreator();

    /**
     * Ids 1 to 4 must stay in step with writeToParcel and the creator's switch. Renumbering or
     * reusing an id misreads parcels exchanged with peers.
     */
    @SafeParcelable.Field(getter = "getCumulativeAggregationSpecs", id = 1)
    private final List<CumulativeAggregationSpec> cumulativeSpecs;

    @SafeParcelable.Field(getter = "getStatisticalAggregationSpecs", id = 2)
    private final List<StatisticalAggregationSpec> statisticalSpecs;

    @SafeParcelable.Field(getter = "getCountAggregationSpecs", id = 3)
    private final List<CountAggregationSpec> countSpecs;

    @SafeParcelable.Field(getter = "getTimeGroupSpec", id = 4)
    private final TimeGroupSpec timeGroupSpec;

    /**
     * Called by the builder and by the creator. It does not check timeGroupSpec, which only the
     * builder requires.
     */
    @SafeParcelable.Constructor
    ReadTimeGroupAggregatedDataRequest(
            @SafeParcelable.Param(id = 1) List<CumulativeAggregationSpec> cumulativeSpecs,
            @SafeParcelable.Param(id = 2) List<StatisticalAggregationSpec> statisticalSpecs,
            @SafeParcelable.Param(id = 3) List<CountAggregationSpec> countSpecs,
            @SafeParcelable.Param(id = 4) TimeGroupSpec timeGroupSpec) {
        // Collections.unmodifiableList returns a read-only view, not a copy. A null list throws
        // NullPointerException here, so every list argument must be non-null.
        this.cumulativeSpecs = Collections.unmodifiableList(cumulativeSpecs);
        this.statisticalSpecs = Collections.unmodifiableList(statisticalSpecs);
        this.countSpecs = Collections.unmodifiableList(countSpecs);
        this.timeGroupSpec = timeGroupSpec;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReadTimeGroupAggregatedDataRequest)) {
            return false;
        }
        ReadTimeGroupAggregatedDataRequest request = (ReadTimeGroupAggregatedDataRequest) o;
        // List equality compares elements in order, so the same specs added in a different order
        // give unequal requests.
        return ReadTimeGroupAggregatedDataRequest$$ExternalSyntheticBackport0.objectsEqual(cumulativeSpecs, request.cumulativeSpecs)
                && ReadTimeGroupAggregatedDataRequest$$ExternalSyntheticBackport0.objectsEqual(statisticalSpecs, request.statisticalSpecs)
                && ReadTimeGroupAggregatedDataRequest$$ExternalSyntheticBackport0.objectsEqual(countSpecs, request.countSpecs)
                && ReadTimeGroupAggregatedDataRequest$$ExternalSyntheticBackport0.objectsEqual(timeGroupSpec, request.timeGroupSpec);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equals compares. Keep the two in step when adding a
        // field.
        return Arrays.hashCode(new Object[]{cumulativeSpecs, statisticalSpecs, countSpecs, timeGroupSpec});
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int prefix = SafeParcelWriter.beginObjectHeader(dest);
        // Lists go under ids 1 to 3 and the time group under id 4. The creator dispatches by id,
        // so write order does not matter to the reader, but the ids do.
        SafeParcelWriter.writeTypedList(
                dest, 1, getCumulativeAggregationSpecs(), false /* isNullable */);
        SafeParcelWriter.writeTypedList(
                dest, 2, getStatisticalAggregationSpecs(), false /* isNullable */);
        SafeParcelWriter.writeTypedList(
                dest, 3, getCountAggregationSpecs(), false /* isNullable */);
        // flags is passed through only to the nested parcelable; the typed lists take none here.
        SafeParcelWriter.writeParcelable(
                dest, 4, getTimeGroupSpec(), flags, false /* isNullable */);
        SafeParcelWriter.finishObjectHeader(dest, prefix);
    }

    /**
     * Static factory for {@link ReadTimeGroupAggregatedDataRequest.Builder}.
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The list of {@link CountAggregationSpec}s applicable for each time group.
     */
    @NonNull
    public List<CountAggregationSpec> getCountAggregationSpecs() {
        return countSpecs;
    }

    /**
     * The list of {@link CumulativeAggregationSpec}s applicable for each time group.
     */
    @NonNull
    public List<CumulativeAggregationSpec> getCumulativeAggregationSpecs() {
        return cumulativeSpecs;
    }

    /**
     * The list of {@link StatisticalAggregationSpec}s applicable for each time group.
     */
    @NonNull
    public List<StatisticalAggregationSpec> getStatisticalAggregationSpecs() {
        return statisticalSpecs;
    }

    /**
     * The {@link TimeGroupSpec} specifying the way the input series data should be grouped before
     * each aggregation.
     *
     * <p>This is a required parameter.
     */
    @NonNull
    public TimeGroupSpec getTimeGroupSpec() {
        return timeGroupSpec;
    }

    /**
     * Builder for {@link com.google.android.libraries.healthdata.data.ReadTimeGroupAggregatedDataRequest}.
     */
    public static final class Builder {

        private TimeGroupSpec timeGroupSpec;
        /**
         * Each kind of spec accumulates in its own list. build does not require any of them to be
         * non-empty.
         */
        private final ImmutableListBuilder<CumulativeAggregationSpec> cumulativeSpecs =
                new ImmutableListBuilder<>();
        private final ImmutableListBuilder<StatisticalAggregationSpec> statisticalSpecs =
                new ImmutableListBuilder<>();
        private final ImmutableListBuilder<CountAggregationSpec> countSpecs =
                new ImmutableListBuilder<>();

        /**
         * Adds a new {@link CountAggregationSpec} to an existing (or new) list of specs.
         */
        @NonNull
        public Builder addCountAggregationSpec(@NonNull CountAggregationSpec spec) {
            // Repeated calls append; duplicate specs are not filtered here.
            countSpecs.add(spec);
            return this;
        }

        /**
         * Adds a new {@link CumulativeAggregationSpec} to an existing (or new) list of specs.
         */
        @NonNull
        public Builder addCumulativeAggregationSpec(@NonNull CumulativeAggregationSpec spec) {
            cumulativeSpecs.add(spec);
            return this;
        }

        /**
         * Adds a new {@link StatisticalAggregationSpec} to an existing (or new) list of specs.
         */
        @NonNull
        public Builder addStatisticalAggregationSpec(@NonNull StatisticalAggregationSpec spec) {
            statisticalSpecs.add(spec);
            return this;
        }

        /**
         * Constructs and validates a {@link com.google.android.libraries.healthdata.data.ReadTimeGroupAggregatedDataRequest} from the current builder
         * values.
         */
        @NonNull
        public ReadTimeGroupAggregatedDataRequest build() {
            // The time group is the only required input, so a request with no aggregation specs at
            // all still builds.
            Preconditions.checkState(timeGroupSpec != null, "TimeSpec must be set");
            return new ReadTimeGroupAggregatedDataRequest(
                    cumulativeSpecs.build(), statisticalSpecs.build(), countSpecs.build(), timeGroupSpec);
        }

        /**
         * Sets the {@link TimeGroupSpec} for grouping the input series data before each aggregation.
         */
        @NonNull
        public Builder setTimeGroupSpec(@NonNull TimeGroupSpec timeGroupSpec) {
            // A later call replaces the earlier time group spec.
            this.timeGroupSpec = timeGroupSpec;
            return this;
        }
    }
}
