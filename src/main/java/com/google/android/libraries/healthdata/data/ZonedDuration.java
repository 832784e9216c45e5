package com.google.android.libraries.healthdata.data;

/** Calendar duration units of a {@link TimeGroupSpec}, counted in a time zone. */
public @interface ZonedDuration {
  int UNDEFINED = 0;
}
