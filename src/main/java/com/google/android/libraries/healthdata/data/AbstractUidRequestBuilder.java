/*
 * Subclasses return themselves from getThis so setDataType and setUid chain, and make the request
 * from dataType and uid in getBuiltInstance. Setters accept overwrites; only build validates.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;

/** Base builder of the requests that read one record by its data type and UID. */
public abstract class AbstractUidRequestBuilder<B extends AbstractUidRequestBuilder<B, T, R>, T extends DataType, R> {
  protected T dataType;
  protected String uid;

  @NonNull
  protected abstract B getThis();

  @NonNull
  protected abstract R getBuiltInstance();

  @NonNull
  public B setDataType(@NonNull T dataType) {
    this.dataType = dataType;
    return getThis();
  }

  @NonNull
  public B setUid(@NonNull String uid) {
    this.uid = uid;
    return getThis();
  }

  @NonNull
  public R build() {
    // The data type is checked first, so when both are missing the error names the data type; a
    // null or empty UID fails next.
    Preconditions.checkState(dataType != null, "DataType must be set.");
    Preconditions.checkState(!Strings.isNullOrEmpty(uid), "UID must be set.");
    return getBuiltInstance();
  }
}
