package com.google.android.libraries.healthdata.data;

/** A {@link DataType} whose values add up to a total over time. */
public interface CumulativeDataType extends DataType {}
