package com.google.android.libraries.healthdata.internal;

/** Source of the rows of a {@link DataTableBuilder}. */
public interface RowSource {}
