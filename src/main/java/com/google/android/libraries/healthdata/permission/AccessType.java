package com.google.android.libraries.healthdata.permission;

/** Kind of access a {@link Permission} grants. */
public @interface AccessType {
  int READ = 0;
}
