package com.google.android.libraries.healthdata.data;

/** Order in which read data is returned; 0 when not set. */
public @interface Ordering {}
