// Stand-in for com.google.android.gms.fitness.data.Device of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

/** The device that recorded some data. */
public final class Device {
  private final String manufacturer;
  private final String model;

  Device(String manufacturer, String model) {
    this.manufacturer = manufacturer;
    this.model = model;
  }

  @Override
  public String toString() {
    return "Device{" + manufacturer + ":" + model + "}";
  }
}
