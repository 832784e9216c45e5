package com.google.android.libraries.healthdata.notification;

/** Kind of change a {@link DataChange} reports. */
public @interface DataChangeType {}
