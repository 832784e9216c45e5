/*
 * Encodes nullable values for binder parcels: a parcelable is preceded by an int marker, 0 for
 * null and 1 for present, and createParcelable reads that same layout back.
 */
package com.google.android.libraries.healthdata.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/** Writes and reads the typed values of binder transactions; a null value is a 0 marker. */
public final class Codecs {

  public static <T extends Parcelable> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
    // A 0 marker yields null without calling the creator; any other value means an object follows.
    return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
  }

  public static void writeParcelable(Parcel parcel, Parcelable value) {
    if (value == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      value.writeToParcel(parcel, 0);
    }
  }

  public static void writeStrongBinder(Parcel parcel, IInterface value) {
    // A null interface is written as a null binder.
    parcel.writeStrongBinder(value == null ? null : value.asBinder());
  }

  private Codecs() {}
}
