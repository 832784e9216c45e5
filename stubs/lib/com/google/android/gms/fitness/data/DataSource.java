// Stand-in for com.google.android.gms.fitness.data.DataSource of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

/** Where data of one type comes from: a device and an app. */
public final class DataSource {
  public static final int TYPE_RAW = 0;
  public static final int TYPE_DERIVED = 1;

  private final DataType dataType;
  private final int type;
  private final Device device;
  private final String appPackageName;

  DataSource(DataType dataType, int type, Device device, String appPackageName) {
    this.dataType = dataType;
    this.type = type;
    this.device = device;
    this.appPackageName = appPackageName;
  }

  public DataType getDataType() {
    return dataType;
  }

  public int getType() {
    return type;
  }

  public Device getDevice() {
    return device;
  }

  public String getAppPackageName() {
    return appPackageName;
  }
}
