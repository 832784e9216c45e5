/*
 * Immutable, parcelable time range holding an optional absolute pair of Instants and an optional
 * local pair of LocalDateTimes. Instances come from the nested Builder, which adds no cross-field
 * checks in getBuiltInstance, or from TimeSpecCreator through the package-private constructor.
 * writeToParcel and the creator share field ids 1 to 4: instants travel as epoch milliseconds and
 * local times as strings. isOpenEnded derives from which points are present.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;

/**
 * Describes a time range. Fields might be null if they are not relevant to the scenario.
 *
 * <p>The absolute format is:
 *
 * <ul>
 *   <li>{@link Instant Instant} for 2 time points
 *   <li>null for open-ended time range
 * </ul>
 *
 * <p>The local format is:
 *
 * <ul>
 *   <li>{@link LocalDateTime LocalDateTime} for 2 time points
 *   <li>null for open-ended time range
 * </ul>
 */
@SafeParcelable.Class(creator = "TimeSpecCreator")
public class TimeSpec extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<TimeSpec> CREATOR = new TimeSpecCreator();

  /**
   * Written as epoch milliseconds, so anything finer than a millisecond is lost in a parcel round
   * trip.
   */
  @Nullable
  @SafeParcelable.Field(id = 1, getter = "getSerializedStartTime", type = "java.lang.Long")
  private final Instant startTime;

  @Nullable
  @SafeParcelable.Field(id = 2, getter = "getSerializedEndTime", type = "java.lang.Long")
  private final Instant endTime;

  /**
   * Written through LocalDateTime.toString and parsed back by TimeConverter when read.
   */
  @Nullable
  @SafeParcelable.Field(id = 3, getter = "getStartLocalDateTimeString", type = "java.lang.String")
  private final LocalDateTime startLocalDateTime;

  @Nullable
  @SafeParcelable.Field(id = 4, getter = "getEndLocalDateTimeString", type = "java.lang.String")
  private final LocalDateTime endLocalDateTime;

  /**
   * Copies builder fields directly; this Builder's getBuiltInstance adds no checks, so start and
   * end may each be present or null.
   */
  private TimeSpec(Builder builder) {
    startTime = builder.startTime;
    endTime = builder.endTime;
    startLocalDateTime = builder.startLocalDateTime;
    endLocalDateTime = builder.endLocalDateTime;
  }

  /**
   * Called by TimeSpecCreator with raw parcel values, leaving conversion to TimeConverter.
   */
  @SafeParcelable.Constructor
  TimeSpec(
      @SafeParcelable.Param(id = 1) @Nullable Long serializedStartTime,
      @SafeParcelable.Param(id = 2) @Nullable Long serializedEndTime,
      @SafeParcelable.Param(id = 3) @Nullable String startLocalDateTimeString,
      @SafeParcelable.Param(id = 4) @Nullable String endLocalDateTimeString) {
    startTime = TimeConverter.toInstant(serializedStartTime);
    endTime = TimeConverter.toInstant(serializedEndTime);
    startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTimeString);
    endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTimeString);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TimeSpec)) {
      return false;
    }
    TimeSpec spec = (TimeSpec) o;
    // Null-safe comparison of the same four fields hashed in hashCode; the instanceof test also
    // accepts subclass instances, since TimeSpec is not final.
    return TimeSpec$$ExternalSyntheticBackport0.m(startTime, spec.startTime)
        && TimeSpec$$ExternalSyntheticBackport0.m(endTime, spec.endTime)
        && TimeSpec$$ExternalSyntheticBackport0.m(startLocalDateTime, spec.startLocalDateTime)
        && TimeSpec$$ExternalSyntheticBackport0.m(endLocalDateTime, spec.endLocalDateTime);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(
        new Object[] {startTime, endTime, startLocalDateTime, endLocalDateTime});
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int flags) {
    int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
    // A false last argument leaves a null value out of the parcel, so the reader keeps null for
    // that id.
    SafeParcelWriter.writeLongObject(
        parcel, 1, startTime == null ? null : Long.valueOf(startTime.toEpochMilli()), false);
    SafeParcelWriter.writeLongObject(
        parcel, 2, endTime == null ? null : Long.valueOf(endTime.toEpochMilli()), false);
    SafeParcelWriter.writeString(
        parcel, 3, startLocalDateTime != null ? startLocalDateTime.toString() : null, false);
    SafeParcelWriter.writeString(
        parcel, 4, endLocalDateTime != null ? endLocalDateTime.toString() : null, false);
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

  /** Returns whether the range is open-ended or not. */
  public boolean isOpenEnded() {
    // True unless at least one pair is complete. Example: startTime set, endTime null and no local
    // times gives true; both local times set with both instants null gives false.
    return (getStartLocalDateTime() == null || getEndLocalDateTime() == null)
        && (getStartTime() == null || getEndTime() == null);
  }

  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Builder for the {@link TimeSpec}. */
  public static final class Builder extends AbstractTimeSpecBuilder<Builder, TimeSpec> {

    @Override
    @NonNull
    protected TimeSpec getBuiltInstance() {
      // Builds without any cross-field checks, unlike TimeGroupSpec's builder.
      return new TimeSpec(this);
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }
  }
}
