package com.google.android.libraries.healthdata.data;

/** A {@link DataType} of data recorded at a single point in time. */
public interface SampleDataType extends DataType {}
