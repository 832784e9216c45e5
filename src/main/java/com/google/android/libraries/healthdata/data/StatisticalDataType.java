package com.google.android.libraries.healthdata.data;

/** A {@link DataType} whose values aggregate to a minimum, maximum and average. */
public interface StatisticalDataType extends DataType {}
