/*
 * Subclasses get three StringFields, clientId, title and notes, typed CLIENT_ID, NAME and
 * DESCRIPTION, with both flags false on each, and are interval data types.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the session types. */
public abstract class AbstractSessionDataType extends DataTypeImpl implements IntervalDataType {

  @NonNull public final StringField clientId =
      new StringField("clientId", StringField.Type.CLIENT_ID, false, false);

  @NonNull public final StringField title =
      new StringField("title", StringField.Type.NAME, false, false);

  @NonNull public final StringField notes =
      new StringField("notes", StringField.Type.DESCRIPTION, false, false);

  AbstractSessionDataType(String name) {
    super(name);
  }
}
