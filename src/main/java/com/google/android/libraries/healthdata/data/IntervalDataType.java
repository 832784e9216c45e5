package com.google.android.libraries.healthdata.data;

/** A {@link DataType} of data that spans a start and an end time. */
public interface IntervalDataType extends DataType {}
