package com.google.android.libraries.healthdata.data;

import androidx.annotation.Nullable;

import com.google.android.libraries.healthdata.internal.Preconditions;

/** Common properties of data request builders. */
abstract class RequestBuilder<
    B extends RequestBuilder<B, T, S>, T extends DataType, S> {
  protected final T dataType;
  protected DataOrigin dataOrigin;
  @Ordering protected int ordering;
  protected int pageSize;
  protected @Nullable String pageToken;
  protected int limit;

  /**
   * By default all origins are used and ordering is 0. pageSize and limit start at 0, which means
   * unset, and pageToken starts as null.
   */
  RequestBuilder(DataType dataType) {
    this.dataOrigin = DataOrigin.all();
    this.ordering = 0;
    // This is an unchecked cast, so the caller must pass a DataType that really is a T.
    this.dataType = (T) dataType;
  }

  protected abstract B getThis();

  protected abstract S getBuiltInstance();

  /**
   * Filter the Data by the data origins of the Data. Not setting this field will lead to get data
   * from any origin(s).
   */
  public B setDataOrigin(DataOrigin dataOrigin) {
    this.dataOrigin = dataOrigin;
    return getThis();
  }

  /** Set the order of the data returned. */
  public B setOrdering(@Ordering int ordering) {
    this.ordering = ordering;
    return getThis();
  }

  /** Sets the maximum number of {@link Data} records to return. */
  public B setLimit(int limit) {
    // limit and pageSize exclude each other. Whichever is set first blocks the other, with 0
    // meaning unset.
    Preconditions.checkArgument(limit > 0, "limit must be grater than 0");
    Preconditions.checkState(this.pageSize == 0, "pageSize and limit can't be used at the same time");
    this.limit = limit;
    return getThis();
  }

  /** Set the maximum amount allowed to be returned in one call. */
  public B setPageSize(int pageSize) {
    Preconditions.checkArgument(pageSize > 0, "pageSize must be grater than 0");
    Preconditions.checkState(this.limit == 0, "pageSize and limit can't be used at the same time");
    this.pageSize = pageSize;
    return getThis();
  }

  /**
   * Sets the token of the page to read.
   *
   * <p>pageSize must be set if pageToken is set.
   */
  public B setPageToken(String pageToken) {
    // Nothing is checked here. The check happens in build, so the pageToken and pageSize setters
    // can be called in either order.
    this.pageToken = pageToken;
    return getThis();
  }

  public S build() {
    if (pageToken != null) {
      // A pageToken without a pageSize fails this check. A pageSize on its own is allowed.
      Preconditions.checkState(pageSize > 0, "pageToken can be set if and only if pageSize is set");
    }
    return getBuiltInstance();
  }
}
