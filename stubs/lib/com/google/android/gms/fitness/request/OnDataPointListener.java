// Stand-in for com.google.android.gms.fitness.request.OnDataPointListener of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;

/** Receives the data points of a sensor registration. */
public interface OnDataPointListener {
  void onDataPoint(DataPoint dataPoint);
}
