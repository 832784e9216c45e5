package com.google.android.libraries.healthdata.data;

/** Codes of the errors that the health data service reports in an {@link ErrorStatus}. */
public @interface ErrorCode {}
