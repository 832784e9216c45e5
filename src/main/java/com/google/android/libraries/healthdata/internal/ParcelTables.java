package com.google.android.libraries.healthdata.internal;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** This class contains utility methods for converting Parcelable objects to and from tables. */
public final class ParcelTables {
  /**
   * One column; each row holds the raw bytes of one marshalled object.
   */
  private static final String[] COLUMNS = new String[] {"data"};

  /** Converts the Parcelable objects into a table of data. */
  public static DataHolder toTable(Iterable<? extends SafeParcelable> objects) {
    DataTableBuilder builder = new DataTableBuilder(COLUMNS, null, null);
    for (SafeParcelable object : objects) {
      Parcel parcel = Parcel.obtain();
      // Flags 0 because the object is written for storage, not as a return value.
      object.writeToParcel(parcel, 0);
      ContentValues values = new ContentValues();
      values.put("data", parcel.marshall());
      builder.addRow(values);
      // marshall has copied the bytes, so the parcel can go back to the pool.
      parcel.recycle();
    }
    return builder.build();
  }

  /**
   * Pulls out the objects from a table of data.
   *
   * <p>Closes the table after retrieving rows from it.
   */
  public static <T extends SafeParcelable> List<T> fromTable(
      @Nullable DataHolder table, Parcelable.Creator<T> creator) {
    if (table == null) {
      return Collections.emptyList();
    }

    boolean closed;
    // Reads the closed flag under the table's monitor.
    synchronized (table) {
      closed = table.closed;
    }
    // Throws if the table was already closed.
    Preconditions.checkState(!closed);
    List<T> objects = new ArrayList<>(table.rowCount);

    for (int i = 0; i < table.rowCount; ++i) {
      int windowIndex = table.getWindowIndex(i);
      byte[] data = table.getByteArray("data", i, windowIndex);

      Parcel parcel = Parcel.obtain();
      parcel.unmarshall(data, 0, data.length);
      // unmarshall leaves the position at the end; rewinding lets the creator read from the start.
      parcel.setDataPosition(0);

      objects.add(creator.createFromParcel(parcel));

      parcel.recycle();
    }

    // Closes the table once every row is read, so callers must not use it again.
    table.close();

    return Collections.unmodifiableList(objects);
  }
}
