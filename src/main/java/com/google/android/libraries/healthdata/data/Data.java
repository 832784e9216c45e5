package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Interface representing data which was recorded, calculated or inserted into the repository. */
public interface Data<T extends DataType> {

    /**
     * DataSet uses this bound to require items of the set's own type parameter.
     */
    @NonNull
    T getDataType();
}
