package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Common components of a read request for data of {@link DataType} {@code T}. */
public interface ReadSpec<T extends DataType> {

    /**
     * Gets the data type being read in this request.
     */
    @NonNull
    T getDataType();

    /**
     * Gets the maximum number of items to return in this request.
     */
    int getLimit();

    /**
     * Gets the maximum number of items to return per page in a paginated result.
     */
    int getPageSize();

    /**
     * Gets the page token to use for paginated requests.
     *
     * <p>Used to fetch a specific page of the results.
     */
    @Nullable
    String getPageToken();

    /**
     * Gets the {@link Ordering} to use in this request.
     */
    @Ordering
    int getOrdering();

    /**
     * Gets the {@link DataOrigin} on the request.
     */
    @Nullable
    DataOrigin getDataOrigin();
}
