package com.google.android.libraries.healthdata.data;

/** A {@link DataType} of data made of values over a span of time. */
public interface SeriesDataType extends DataType {}
