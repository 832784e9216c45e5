// Stand-in for com.google.android.gms.fitness.request.DataSourcesRequest of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.Arrays;
import java.util.List;

/** A search for the data sources of some types and source kinds. */
public final class DataSourcesRequest {
  private final List<DataType> dataTypes;
  private final int[] dataSourceTypes;

  private DataSourcesRequest(List<DataType> dataTypes, int[] dataSourceTypes) {
    this.dataTypes = dataTypes;
    this.dataSourceTypes = dataSourceTypes;
  }

  public List<DataType> getDataTypes() {
    return dataTypes;
  }

  public boolean includesSourceType(int type) {
    return Arrays.stream(dataSourceTypes).anyMatch(t -> t == type);
  }

  public static final class Builder {
    private List<DataType> dataTypes = Arrays.asList();
    private int[] dataSourceTypes = new int[0];

    public Builder setDataTypes(DataType... dataTypes) {
      this.dataTypes = Arrays.asList(dataTypes);
      return this;
    }

    public Builder setDataSourceTypes(int... dataSourceTypes) {
      this.dataSourceTypes = dataSourceTypes;
      return this;
    }

    /**
     * Builds even with no data types; the real builder throws in that case.
     */
    public DataSourcesRequest build() {
      return new DataSourcesRequest(dataTypes, dataSourceTypes);
    }
  }
}
