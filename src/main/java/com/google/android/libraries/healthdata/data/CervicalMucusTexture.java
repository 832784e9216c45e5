/*
 * Declares five string constants for cervical mucus texture, each valued as its constant's name in
 * lowercase, such as "creamy".
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface CervicalMucusTexture {
  @NonNull
  String CLEAR =
      "clear";
  @NonNull
  String CREAMY =
      "creamy";
  @NonNull
  String DRY =
      "dry";
  @NonNull
  String STICKY =
      "sticky";
  @NonNull
  String WATERY =
      "watery";
}
