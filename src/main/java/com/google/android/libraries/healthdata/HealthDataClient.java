/*
 * Declares the asynchronous operations of a health data client. Every method returns a non-null
 * Guava ListenableFuture, so calls return at once; callers attach listeners or block on get to
 * obtain the response or the failure. Instances come from HealthDataService.getClient, which
 * returns a HealthDataClientImpl bound to a provider package. The interface is marked deprecated,
 * as is that factory.
 */
package com.google.android.libraries.healthdata;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.DeleteDataRangeRequest;
import com.google.android.libraries.healthdata.data.DeleteDataRequest;
import com.google.android.libraries.healthdata.data.DeleteDataResponse;
import com.google.android.libraries.healthdata.data.InsertDataRequest;
import com.google.android.libraries.healthdata.data.InsertDataResponse;
import com.google.android.libraries.healthdata.data.ReadAggregatedDataRequest;
import com.google.android.libraries.healthdata.data.ReadAggregatedDataResponse;
import com.google.android.libraries.healthdata.data.ReadAssociatedDataRequest;
import com.google.android.libraries.healthdata.data.ReadAssociatedDataResponse;
import com.google.android.libraries.healthdata.data.ReadDataRequest;
import com.google.android.libraries.healthdata.data.ReadDataResponse;
import com.google.android.libraries.healthdata.data.ReadGroupAggregatedDataResponse;
import com.google.android.libraries.healthdata.data.ReadIntervalDataRequest;
import com.google.android.libraries.healthdata.data.ReadIntervalDataResponse;
import com.google.android.libraries.healthdata.data.ReadSampleDataRequest;
import com.google.android.libraries.healthdata.data.ReadSampleDataResponse;
import com.google.android.libraries.healthdata.data.ReadSeriesDataRequest;
import com.google.android.libraries.healthdata.data.ReadSeriesDataResponse;
import com.google.android.libraries.healthdata.data.ReadTimeGroupAggregatedDataRequest;
import com.google.android.libraries.healthdata.data.UpdateDataRequest;
import com.google.android.libraries.healthdata.data.UpdateDataResponse;
import com.google.android.libraries.healthdata.device.GetDeviceRequest;
import com.google.android.libraries.healthdata.device.GetDeviceResponse;
import com.google.android.libraries.healthdata.device.GetDevicesResponse;
import com.google.android.libraries.healthdata.device.RegisterDeviceRequest;
import com.google.android.libraries.healthdata.device.RegisterDeviceResponse;
import com.google.android.libraries.healthdata.notification.DataChangeNotificationRequest;
import com.google.android.libraries.healthdata.permission.Permission;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Set;

@Deprecated
public interface HealthDataClient {

  /**
   * Takes a DeleteDataRequest, while deleteDataRange takes a DeleteDataRangeRequest; both complete
   * with the same DeleteDataResponse type.
   */
  @NonNull
  ListenableFuture<DeleteDataResponse> deleteData(@NonNull DeleteDataRequest request);

  @NonNull
  ListenableFuture<DeleteDataResponse> deleteDataRange(@NonNull DeleteDataRangeRequest request);

  @NonNull
  ListenableFuture<GetDeviceResponse> getDevice(@NonNull GetDeviceRequest request);

  /**
   * Unlike getDevice, takes no request and completes with a GetDevicesResponse rather than a
   * GetDeviceResponse.
   */
  @NonNull
  ListenableFuture<GetDevicesResponse> getDevices();

  /**
   * Takes the permissions to query and completes with a Set of Permission, the same element type
   * that requestPermissions uses for both its argument and its result.
   */
  @NonNull
  ListenableFuture<Set<Permission>> getGrantedPermissions(@NonNull Set<Permission> permissions);

  /**
   * Takes no request, yet completes with the same GetDeviceResponse type as getDevice.
   */
  @NonNull
  ListenableFuture<GetDeviceResponse> getLocalDevice();

  @NonNull
  ListenableFuture<InsertDataResponse> insertData(@NonNull InsertDataRequest request);

  /**
   * Each read method below pairs a request type with its own response type, except
   * readTimeGroupAggregatedData, whose future yields a ReadGroupAggregatedDataResponse.
   */
  @NonNull
  ListenableFuture<ReadAggregatedDataResponse> readAggregatedData(
      @NonNull ReadAggregatedDataRequest request);

  @NonNull
  ListenableFuture<ReadAssociatedDataResponse> readAssociatedData(
      @NonNull ReadAssociatedDataRequest request);

  @NonNull
  ListenableFuture<ReadDataResponse> readData(@NonNull ReadDataRequest request);

  @NonNull
  ListenableFuture<ReadIntervalDataResponse> readIntervalData(
      @NonNull ReadIntervalDataRequest request);

  @NonNull
  ListenableFuture<ReadSampleDataResponse> readSampleData(@NonNull ReadSampleDataRequest request);

  @NonNull
  ListenableFuture<ReadSeriesDataResponse> readSeriesData(@NonNull ReadSeriesDataRequest request);

  @NonNull
  ListenableFuture<ReadGroupAggregatedDataResponse> readTimeGroupAggregatedData(
      @NonNull ReadTimeGroupAggregatedDataRequest request);

  @NonNull
  ListenableFuture<RegisterDeviceResponse> registerDevice(@NonNull RegisterDeviceRequest request);

  /**
   * The future's type is Void, so success carries only completion and the future's value is null;
   * a failure shows up as the future failing.
   */
  @NonNull
  ListenableFuture<Void> requestDataChangeNotification(
      @NonNull DataChangeNotificationRequest request);

  @NonNull
  ListenableFuture<Set<Permission>> requestPermissions(@NonNull Set<Permission> permissions);

  /**
   * Completes with an UpdateDataResponse, keeping the same request-to-response pairing that
   * insertData and deleteData use.
   */
  @NonNull
  ListenableFuture<UpdateDataResponse> updateData(@NonNull UpdateDataRequest request);
}
