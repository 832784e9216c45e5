package com.google.android.libraries.healthdata.internal;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Builds a table of data, organized in columns and a list of rows. */
public final class DataTableBuilder {
  private final String[] columns;
  private final ArrayList<HashMap<String, Object>> rows;
  private final HashMap<Object, Integer> indexes;

  /**
   * The columns array is kept by reference, not copied; getColumns returns the same array.
   */
  DataTableBuilder(String[] columns, String uri, RowSource indexColumn) {
    this.columns = columns;
    rows = new ArrayList();
    indexes = new HashMap();
  }

  /** Adds a row built from the given values. */
  public final DataTableBuilder addRow(ContentValues row) {
    // Copies the values so later changes to the passed ContentValues do not alter the stored row.
    HashMap<String, Object> map = new HashMap(row.size());
    // Keys are not checked against the columns, so every value is kept.
    Iterator iterator =row.valueSet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      map.put((String) entry.getKey(), entry.getValue());
    }
    rows.add(map);
    return this;
  }

  /**
   * Builds the collected rows into a final {@link DataHolder}.
   */
  public final DataHolder build() {
    return new DataHolder(this, null);
  }

  /**
   * Gets the rows of the data table.
   */
  static ArrayList getRows(DataTableBuilder dataTable) {
    // Returns the live list, not a copy.
    return dataTable.rows;
  }

  /**
   * Gets the column headers of the data table.
   */
  static String[] getColumns(DataTableBuilder dataTable) {
    return dataTable.columns;
  }
}
