/*
 * Holds the UIDs to delete, grouped into sets by DataType, and built either through Builder.addUid
 * and build or read back from a parcel. On the wire the map becomes a Bundle that stores each
 * type's UIDs as a String array under the type's name. The Bundle-taking constructor inverts that,
 * dropping types whose array is missing or empty. equals and hashCode depend only on the map.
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
import com.google.android.libraries.healthdata.internal.CollectionBuilder;
import com.google.android.libraries.healthdata.internal.CollectionSets;
import com.google.android.libraries.healthdata.internal.DataTypeMapBuilder;
import com.google.android.libraries.healthdata.internal.FieldValueMap;
import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/** Request for deleting data points specified by UIDs. */
@SafeParcelable.Class(creator = "DeleteDataRequestCreator")
public final class DeleteDataRequest extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<DeleteDataRequest> CREATOR =
      new DeleteDataRequestCreator();

  /**
   * The parcel field is declared as a Bundle while the stored value is a map, so writeToParcel
   * converts it on each write.
   */
  @SafeParcelable.Field(getter = "getUidsBundle", id = 1, type = "android.os.Bundle")
  private final FieldValueMap<DataType, Set<String>> uidsMap;

  @SafeParcelable.Constructor
  DeleteDataRequest(@SafeParcelable.Param(id = 1) Bundle uidsBundle) {
    DataTypeMapBuilder builder = new DataTypeMapBuilder();
    for (String dataTypeName : uidsBundle.keySet()) {
      String[] array = uidsBundle.getStringArray(dataTypeName);
      // getStringArray returns null when a key's value is not a String array. Such keys and empty
      // arrays are left out, so every type in the map has at least one UID.
      if (array != null && array.length > 0) {
        builder.put(DataTypeHelper.dataTypeFromName(dataTypeName), CollectionSets.toSet(array));
      }
    }
    this.uidsMap = builder.build();
  }

  private DeleteDataRequest(FieldValueMap<DataType, Set<String>> uidsMap) {
    this.uidsMap = uidsMap;
  }

  /** Creates a builder for {@link DeleteDataRequest}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DeleteDataRequest)) {
      return false;
    }
    DeleteDataRequest other = (DeleteDataRequest) obj;
    return Objects.equals(this.uidsMap, other.uidsMap);
  }

  /** Returns the UIDs of the request. */
  @NonNull
  public List<String> getUids() {
    // Flattens all sets into one list in the map's iteration order, so a UID listed under two data
    // types appears twice.
    return uidsMap.values().stream()
        .flatMap(uids -> uids.stream())
        .collect(Collectors.toList());
  }

  /** Returns the mapping of {@link DataType}s to their UIDs. */
  @NonNull
  public Map<DataType, Set<String>> getUidsMap() {
    return uidsMap;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(uidsMap);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(dest);
    Bundle uidsBundle = new Bundle(uidsMap.size());
    for (Map.Entry<DataType, Set<String>> entry : uidsMap.entrySet()) {
      // Each set becomes an array under the type's name. For example, a type named x with UIDs a
      // and b is stored as x → [a, b], in the set's iteration order.
      uidsBundle.putStringArray(
          entry.getKey().getName(), entry.getValue().toArray(new String[0]));
    }
    SafeParcelWriter.writeBundle(dest, 1, uidsBundle, false);
    SafeParcelWriter.finishObjectHeader(dest, header);
  }

  /** Builder for {@link DeleteDataRequest}. */
  public static final class Builder {

    private final Map<DataType, CollectionBuilder<String>> uidsByType = new HashMap<>();

    /**
     * Adds an UID of corresponding data type to the builder.
     *
     * @param dataType is the data type of the {@code uid}.
     * @param uid is the uid to be added to the builder.
     * @throws IllegalArgumentException if the {@code uid} is null or empty.
     */
    @NonNull
    public Builder addUid(@NonNull DataType dataType, @NonNull String uid) {
      Preconditions.checkArgument(!Strings.isNullOrEmpty(uid), "UID cannot be null or empty");
      CollectionBuilder<String> uids;
      // Each data type gets its own collection builder on first use, and later UIDs for that type
      // are appended to the same one.
      if (uidsByType.containsKey(dataType)) {
        uids = uidsByType.get(dataType);
      } else {
        uids = new CollectionBuilder<>();
        uidsByType.put(dataType, uids);
      }
      uids.add(uid);
      return this;
    }

    /**
     * Creates {@link DeleteDataRequest} object.
     *
     * @throws IllegalStateException if the UIDs map is empty.
     */
    @NonNull
    public DeleteDataRequest build() {
      // addUid always adds one UID to the entry it touches, so a non-empty map means at least one
      // UID. Each per-type collection is then built and stored under its type.
      Preconditions.checkState(!uidsByType.isEmpty(), "UIDs cannot be empty");
      DataTypeMapBuilder builder = new DataTypeMapBuilder();
      uidsByType.forEach((key, value) -> builder.put(key, value.build()));
      return new DeleteDataRequest(builder.build());
    }
  }
}
