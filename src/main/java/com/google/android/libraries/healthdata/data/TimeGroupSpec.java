/*
 * Immutable, parcelable description of how a time range is split into groups: an absolute
 * (Instant) or local (LocalDateTime) range, a repeat multiplier, and a duration unit that is
 * either standard or zoned, with an optional ZoneId for the zoned form. Instances come either from
 * the nested Builder, whose setters and build step refuse incompatible mixes, or from the
 * package-private constructor that TimeGroupSpecCreator calls with raw parcel values and which
 * runs none of those checks. writeToParcel and the creator must agree on field ids 1 to 8:
 * instants travel as epoch milliseconds, local times and the zone as strings, units as ints.
 * toBuilder replays stored values through the same checked setters.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

/** Describes the time range and the duration unit that specify the boundary of a group. */
@SafeParcelable.Class(creator = "TimeGroupSpecCreator")
public final class TimeGroupSpec extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<TimeGroupSpec> CREATOR = new TimeGroupSpecCreator();

  /**
   * Absolute range start, written as epoch milliseconds, so precision finer than a millisecond is
   * lost in a parcel round trip.
   */
  @Nullable
  @SafeParcelable.Field(id = 1, getter = "getSerializedStartTime", type = "java.lang.Long")
  private final Instant startTime;

  @Nullable
  @SafeParcelable.Field(id = 2, getter = "getSerializedEndTime", type = "java.lang.Long")
  private final Instant endTime;

  /**
   * Local range start, written to the parcel as the LocalDateTime.toString form and parsed back
   * through TimeConverter.
   */
  @Nullable
  @SafeParcelable.Field(id = 3, getter = "getStartLocalDateTimeString", type = "java.lang.String")
  private final LocalDateTime startLocalDateTime;

  @Nullable
  @SafeParcelable.Field(id = 4, getter = "getEndLocalDateTimeString", type = "java.lang.String")
  private final LocalDateTime endLocalDateTime;

  /**
   * Repeat count for the unit; the builder keeps it above 0 with a default of 1, but the parcel
   * constructor stores whatever it receives.
   */
  @SafeParcelable.Field(id = 5, getter = "getDurationMultiplier")
  private final int durationMultiplier;

  /**
   * Standard unit, with 0 meaning unset; the builder never lets it coexist with a zoned unit or a
   * local range.
   */
  @SafeParcelable.Field(id = 6, getter = "getStandardDuration")
  @StandardDuration
  private final int standardDuration;

  /**
   * Zoned unit, with 0 meaning unset; the build checks pair it without zoneId with a local range
   * and with zoneId with an instant range.
   */
  @SafeParcelable.Field(id = 7, getter = "getZonedDuration")
  @ZonedDuration
  private final int zonedDuration;

  /**
   * Set only through the two-argument setZonedDuration; parcelled as its id string and rebuilt
   * with ZoneId.of.
   */
  @Nullable
  @SafeParcelable.Field(id = 8, getter = "getZoneIdString", type = "java.lang.String")
  private final ZoneId zoneId;

  /**
   * Copies builder state as is; validation happens earlier in the builder's setters and
   * getBuiltInstance.
   */
  private TimeGroupSpec(Builder builder) {
    startTime = builder.startTime;
    endTime = builder.endTime;
    startLocalDateTime = builder.startLocalDateTime;
    endLocalDateTime = builder.endLocalDateTime;
    durationMultiplier = builder.durationMultiplier;
    standardDuration = builder.standardDuration;
    zonedDuration = builder.zonedDuration;
    zoneId = builder.zoneId;
  }

  /**
   * Converts raw parcel values but applies none of the builder's combination rules, so field mixes
   * that the builder would refuse are accepted here.
   */
  @SafeParcelable.Constructor
  TimeGroupSpec(
      @SafeParcelable.Param(id = 1) @Nullable Long serializedStartTime,
      @SafeParcelable.Param(id = 2) @Nullable Long serializedEndTime,
      @SafeParcelable.Param(id = 3) @Nullable String startLocalDateTimeString,
      @SafeParcelable.Param(id = 4) @Nullable String endLocalDateTimeString,
      @SafeParcelable.Param(id = 5) int durationMultiplier,
      @SafeParcelable.Param(id = 6) @StandardDuration int standardDuration,
      @SafeParcelable.Param(id = 7) @ZonedDuration int zonedDuration,
      @SafeParcelable.Param(id = 8) @Nullable String zoneIdString) {
    startTime = TimeConverter.toInstant(serializedStartTime);
    endTime = TimeConverter.toInstant(serializedEndTime);
    startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTimeString);
    endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTimeString);
    this.durationMultiplier = durationMultiplier;
    this.standardDuration = standardDuration;
    this.zonedDuration = zonedDuration;
    // A null string means no zone; a non-null one must parse, or ZoneId.of throws
    // DateTimeException.
    zoneId = zoneIdString != null ? ZoneId.of(zoneIdString) : null;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TimeGroupSpec)) {
      return false;
    }
    TimeGroupSpec spec = (TimeGroupSpec) o;
    // Compares all eight fields, nulls included, with the null-safe helper for object fields; the
    // field set must stay in step with hashCode.
    return TimeGroupSpec$$ExternalSyntheticBackport0.m(startTime, spec.startTime)
        && TimeGroupSpec$$ExternalSyntheticBackport0.m(endTime, spec.endTime)
        && TimeGroupSpec$$ExternalSyntheticBackport0.m(startLocalDateTime, spec.startLocalDateTime)
        && TimeGroupSpec$$ExternalSyntheticBackport0.m(endLocalDateTime, spec.endLocalDateTime)
        && durationMultiplier == spec.durationMultiplier
        && zonedDuration == spec.zonedDuration
        && standardDuration == spec.standardDuration
        && TimeGroupSpec$$ExternalSyntheticBackport0.m(zoneId, spec.zoneId);
  }

  @Override
  public int hashCode() {
    // The ints are boxed into the array, and the fields match equals, so equal specs hash alike.
    return Arrays.hashCode(
        new Object[] {
          startTime,
          endTime,
          startLocalDateTime,
          endLocalDateTime,
          durationMultiplier,
          zonedDuration,
          standardDuration,
          zoneId
        });
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int flags) {
    // finishObjectHeader needs the position returned here, so the two calls must bracket every
    // field write.
    int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
    // With the last argument false a null value is left out of the parcel, and the reader then
    // keeps its null default for that id.
    SafeParcelWriter.writeLongObject(
        parcel, 1, startTime == null ? null : Long.valueOf(startTime.toEpochMilli()), false);
    SafeParcelWriter.writeLongObject(
        parcel, 2, endTime == null ? null : Long.valueOf(endTime.toEpochMilli()), false);
    SafeParcelWriter.writeString(
        parcel, 3, startLocalDateTime != null ? startLocalDateTime.toString() : null, false);
    SafeParcelWriter.writeString(
        parcel, 4, endLocalDateTime != null ? endLocalDateTime.toString() : null, false);
    // The three ints are written unconditionally, so a reader never falls back to its own 0
    // default for them.
    SafeParcelWriter.writeInt(parcel, 5, getDurationMultiplier());
    SafeParcelWriter.writeInt(parcel, 6, getStandardDuration());
    SafeParcelWriter.writeInt(parcel, 7, getZonedDuration());
    // Written as the zone id string, the form the parcel constructor feeds to ZoneId.of.
    SafeParcelWriter.writeString(parcel, 8, zoneId != null ? zoneId.toString() : null, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
  }

  @Nullable
  public Instant getStartTime() {
    return startTime;
  }

  @Nullable
  public Instant getEndTime() {
    return endTime;
  }

  @Nullable
  public LocalDateTime getStartLocalDateTime() {
    return startLocalDateTime;
  }

  @Nullable
  public LocalDateTime getEndLocalDateTime() {
    return endLocalDateTime;
  }

  /**
   * Duration multiplier which is used to repeat the duration specified by the time range. If
   * duration multiplier is not set, its default value is 1.
   */
  public int getDurationMultiplier() {
    return durationMultiplier;
  }

  /** Returns the standard duration unit which needs to be used with the multiplier if set. */
  @StandardDuration
  public int getStandardDuration() {
    return standardDuration;
  }

  /** Returns the duration unit which needs to be used with the multiplier if set. */
  @ZonedDuration
  public int getZonedDuration() {
    return zonedDuration;
  }

  @Nullable
  public ZoneId getZoneId() {
    return zoneId;
  }

  /** Returns a {@link Builder} based on this instance for mutation and rebuild. */
  @NonNull
  public Builder toBuilder() {
    // The multiplier is copied unconditionally; a built spec has it above 0, but one read from a
    // parcel with 0 or less makes setDurationMultiplier reject it here.
    Builder builder = builder();
    builder.setDurationMultiplier(getDurationMultiplier());
    // Range fields are replayed before the units, so each time setter checks against a builder
    // with no unit yet, and the unit setters below then check against those times.
    if (startTime != null) {
      builder.setStartTime(startTime);
    }
    if (endTime != null) {
      builder.setEndTime(endTime);
    }
    if (startLocalDateTime != null) {
      builder.setStartLocalDateTime(startLocalDateTime);
    }
    if (endLocalDateTime != null) {
      builder.setEndLocalDateTime(endLocalDateTime);
    }

    // 0 marks an unset unit and both unit setters reject 0, so unset units are skipped rather than
    // passed on.
    if (getStandardDuration() != 0) {
      builder.setStandardDuration(getStandardDuration());
    }
    if (getZonedDuration() != 0) {
      // The overload follows whether a zone was stored, since only the two-argument form records
      // one.
      if (zoneId != null) {
        builder.setZonedDuration(getZonedDuration(), zoneId);
      } else {
        builder.setZonedDuration(getZonedDuration());
      }
    }

    return builder;
  }

  /** Returns a {@link Builder} for {@link TimeGroupSpec}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Builder for {@link TimeGroupSpec}. */
  public static final class Builder extends AbstractTimeSpecBuilder<Builder, TimeGroupSpec> {

    /**
     * Set only by the two-argument setZonedDuration and never cleared; a later one-argument call
     * keeps an earlier zone in place.
     */
    @Nullable private ZoneId zoneId;
    /**
     * Starts at 1, so a spec built without calling setDurationMultiplier carries 1.
     */
    private int durationMultiplier = 1;
    @StandardDuration private int standardDuration = 0;
    @ZonedDuration private int zonedDuration = 0;

    @Override
    @NonNull
    protected TimeGroupSpec getBuiltInstance() {
      // These checks run only when the inherited isInstantTimePairSet or isLocalDateTimePairSet
      // reports a pair; otherwise no unit is required here. For example, start and end instants
      // with no unit fail the first check, and start and end local times with no unit fail the
      // second.
      if (isInstantTimePairSet()) {
        Preconditions.checkState(
            isStandardDurationSet() || (isZonedDurationSet() && zoneId != null),
            "Either StandardDuration or (ZonedDuration, ZoneId) pair must be set with "
                + "(startTime, endTime) pair");
      }
      // A local range accepts only the zoned unit in its zone-less form.
      if (isLocalDateTimePairSet()) {
        Preconditions.checkState(
            isZonedDurationSet() && zoneId == null,
            "ZonedDuration must be used with (startLocalDateTime, endLocalDateTime) pair");
      }
      return new TimeGroupSpec(this);
    }

    /**
     * Sets the duration multiplier used to repeat the period specified by the time range. The
     * multiplier must be greater than 0. Default value is 1.
     */
    @NonNull
    public Builder setDurationMultiplier(int durationMultiplier) {
      // Rejects 0 and negatives, so a multiplier of 3 is kept but 0 fails; it can be replaced any
      // number of times before building.
      Preconditions.checkArgument(
          durationMultiplier > 0, "Duration multiplier must be greater than 0");
      this.durationMultiplier = durationMultiplier;
      return this;
    }

    @NonNull
    public Builder setStandardDuration(@StandardDuration int standardDuration) {
      // 0 is the unset marker and cannot be set on purpose. A standard unit excludes both local
      // times and a zoned unit, so setting it after either fails.
      Preconditions.checkArgument(standardDuration != 0, "Duration cannot be UNDEFINED");
      checkLocalDateTimeNotSet("LocalDateTime must not be used with StandardDuration");
      Preconditions.checkState(
          !isZonedDurationSet(), "ZonedDuration must not be used with StandardDuration");
      this.standardDuration = standardDuration;
      return this;
    }

    /** Sets the duration unit which needs to be used with the multiplier if set. */
    @NonNull
    public Builder setZonedDuration(@ZonedDuration int zonedDuration) {
      // The zone-less zoned unit is refused once an instant is present; calling again replaces the
      // unit but keeps a zone from an earlier two-argument call.
      Preconditions.checkArgument(zonedDuration != 0, "Duration cannot be UNDEFINED");
      checkInstantNotSet("Absolute time must not be used with ZonedDuration without ZoneId");
      Preconditions.checkState(
          !isStandardDurationSet(), "StandardDuration must not be used with ZonedDuration");
      this.zonedDuration = zonedDuration;
      return this;
    }

    @NonNull
    public Builder setZonedDuration(@ZonedDuration int zonedDuration, @NonNull ZoneId zoneId) {
      // Unlike the one-argument form, this accepts instants but refuses local times, so a zone
      // goes only with an absolute range.
      Preconditions.checkArgument(zonedDuration != 0, "Duration cannot be UNDEFINED");
      checkLocalDateTimeNotSet("LocalDateTime must not be used with ZoneId");
      Preconditions.checkState(
          !isStandardDurationSet(), "StandardDuration must not be used with ZonedDuration");
      this.zonedDuration = zonedDuration;
      this.zoneId = zoneId;
      return this;
    }

    @Override
    @NonNull
    public Builder setStartTime(@NonNull Instant instant) {
      // Mirrors checkInstantNotSet in the one-argument setZonedDuration, so instants and a
      // zone-less zoned unit are kept apart whichever is set first.
      Preconditions.checkState(
          zoneId != null || !isZonedDurationSet(),
          "Absolute time must not be used with ZonedDuration without ZoneId");
      return super.setStartTime(instant);
    }

    @Override
    @NonNull
    public Builder setEndTime(@NonNull Instant instant) {
      Preconditions.checkState(
          zoneId != null || !isZonedDurationSet(),
          "Absolute time must not be used with ZonedDuration without ZoneId");
      return super.setEndTime(instant);
    }

    @Override
    @NonNull
    public Builder setStartLocalDateTime(@NonNull LocalDateTime time) {
      // Mirrors the checks in setStandardDuration and the two-argument setZonedDuration, so local
      // times are blocked whatever the call order.
      Preconditions.checkState(zoneId == null, "LocalDateTime must not be used with ZoneId");
      Preconditions.checkState(
          !isStandardDurationSet(), "LocalDateTime must not be used with StandardDuration");
      return super.setStartLocalDateTime(time);
    }

    @Override
    @NonNull
    public Builder setEndLocalDateTime(@NonNull LocalDateTime time) {
      Preconditions.checkState(zoneId == null, "LocalDateTime must not be used with ZoneId");
      Preconditions.checkState(
          !isStandardDurationSet(), "LocalDateTime must not be used with StandardDuration");
      return super.setEndLocalDateTime(time);
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }

    /**
     * 0 serves as the unset marker for both unit fields, so no separate flag is kept.
     */
    private boolean isStandardDurationSet() {
      return standardDuration != 0;
    }

    private boolean isZonedDurationSet() {
      return zonedDuration != 0;
    }
  }
}
