/*
 * Holds a table as one map per row, keyed by column name, plus an optional metadata bundle. It
 * writes and reads the data in one order: the columns, the row count, each row's values in column
 * order, then the bundle. getWindowIndex returns 0 for every valid row, and getByteArray and
 * getString check that close has not been called.
 */
package com.google.android.libraries.healthdata.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A table of rows by column name that travels in a parcel; all rows sit in window 0. */
public final class DataHolder implements Parcelable, Closeable {

  public static final Parcelable.Creator<DataHolder> CREATOR =
      new Parcelable.Creator<DataHolder>() {
        @Override
        public DataHolder createFromParcel(Parcel in) {
          String[] columns = in.createStringArray();
          int rowCount = in.readInt();
          List<Map<String, Object>> rows = new ArrayList<>(rowCount);
          for (int i = 0; i < rowCount; i++) {
            Map<String, Object> row = new HashMap<>();
            for (String column : columns) {
              // Values are read in column order for each row, matching writeToParcel; the class
              // loader lets readValue restore parcelable values.
              row.put(column, in.readValue(DataHolder.class.getClassLoader()));
            }
            rows.add(row);
          }
          // The bundle comes last, after all rows; a null bundle written by writeBundle reads back
          // as null.
          return new DataHolder(columns, rows, in.readBundle(DataHolder.class.getClassLoader()));
        }

        @Override
        public DataHolder[] newArray(int size) {
          return new DataHolder[size];
        }
      };

  private final String[] columns;
  private final List<Map<String, Object>> rows;
  @Nullable private final Bundle metadata;
  /**
   * Taken from the row list's size at construction and written ahead of the rows, so the reader
   * knows how many rows to read.
   */
  final int rowCount;
  /**
   * Read and written only through the synchronized isClosed and close; nothing clears it once set.
   */
  boolean closed;

  DataHolder(DataTableBuilder builder, @Nullable Bundle metadata) {
    this(DataTableBuilder.getColumns(builder), DataTableBuilder.getRows(builder), metadata);
  }

  private DataHolder(String[] columns, List<Map<String, Object>> rows, @Nullable Bundle metadata) {
    this.columns = columns;
    this.rows = rows;
    this.metadata = metadata;
    this.rowCount = rows.size();
  }

  public static DataTableBuilder builder(String[] columns) {
    return new DataTableBuilder(columns, null, null);
  }

  public int getCount() {
    return rowCount;
  }

  public int getWindowIndex(int row) {
    // Only the range is checked: with 3 rows, row 2 gives window 0 and row 3 fails the check.
    Preconditions.checkState(row >= 0 && row < rowCount, "Row out of range");
    return 0;
  }

  public byte[] getByteArray(String column, int row, int windowIndex) {
    Preconditions.checkState(!isClosed(), "Table closed");
    // The window index is not used; a column absent from the row gives null, and a value of
    // another type fails the cast with ClassCastException.
    return (byte[]) rows.get(row).get(column);
  }

  public String getString(String column, int row, int windowIndex) {
    Preconditions.checkState(!isClosed(), "Table closed");
    return (String) rows.get(row).get(column);
  }

  public synchronized boolean isClosed() {
    return closed;
  }

  @Override
  public synchronized void close() {
    // Closing only sets the flag; the rows stay in memory and getCount still works.
    closed = true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringArray(columns);
    dest.writeInt(rowCount);
    for (Map<String, Object> row : rows) {
      for (String column : columns) {
        // A column missing from a row is written as null, so every row has exactly one value per
        // column for the reader.
        dest.writeValue(row.get(column));
      }
    }
    dest.writeBundle(metadata);
  }
}
