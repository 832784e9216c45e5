/*
 * Turns each client operation into one call on a provider's health data service. Every public
 * method hands a lambda to call, which creates the caller's future and a request context, posts a
 * connection callback for this provider to the shared connection manager, and returns the future.
 * When the binder connects, the lambda calls the matching service method with a new callback stub.
 * The stub completes the future with the response or fails it with a HealthDataException wrapping
 * the ErrorStatus, and a connection error fails the future directly. requestPermissions instead
 * gives its future to a PermissionsHolder and starts an activity.
 */
package com.google.android.libraries.healthdata.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.HealthDataClient;
import com.google.android.libraries.healthdata.data.DeleteDataRangeRequest;
import com.google.android.libraries.healthdata.data.DeleteDataRequest;
import com.google.android.libraries.healthdata.data.DeleteDataResponse;
import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.data.HealthDataException;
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
import com.google.android.libraries.healthdata.data.RequestContext;
import com.google.android.libraries.healthdata.data.UpdateDataRequest;
import com.google.android.libraries.healthdata.data.UpdateDataResponse;
import com.google.android.libraries.healthdata.device.GetDeviceRequest;
import com.google.android.libraries.healthdata.device.GetDeviceResponse;
import com.google.android.libraries.healthdata.device.GetDevicesResponse;
import com.google.android.libraries.healthdata.device.RegisterDeviceRequest;
import com.google.android.libraries.healthdata.device.RegisterDeviceResponse;
import com.google.android.libraries.healthdata.impl.permission.PermissionsHolder;
import com.google.android.libraries.healthdata.impl.permission.ProviderPermissionActivity;
import com.google.android.libraries.healthdata.notification.DataChangeNotificationRequest;
import com.google.android.libraries.healthdata.permission.Permission;
import com.google.android.libraries.healthdata.service.IDeleteDataCallback;
import com.google.android.libraries.healthdata.service.IGetDeviceCallback;
import com.google.android.libraries.healthdata.service.IGetDevicesCallback;
import com.google.android.libraries.healthdata.service.IGetGrantedPermissionsCallback;
import com.google.android.libraries.healthdata.service.IGetRequestPermissionsIntentCallback;
import com.google.android.libraries.healthdata.service.IHealthDataService;
import com.google.android.libraries.healthdata.service.IInsertDataCallback;
import com.google.android.libraries.healthdata.service.IReadAggregatedDataCallback;
import com.google.android.libraries.healthdata.service.IReadAssociatedDataCallback;
import com.google.android.libraries.healthdata.service.IReadDataCallback;
import com.google.android.libraries.healthdata.service.IReadGroupAggregatedDataCallback;
import com.google.android.libraries.healthdata.service.IReadIntervalDataCallback;
import com.google.android.libraries.healthdata.service.IReadSampleDataCallback;
import com.google.android.libraries.healthdata.service.IReadSeriesDataCallback;
import com.google.android.libraries.healthdata.service.IRegisterDeviceCallback;
import com.google.android.libraries.healthdata.service.IRequestDataChangeNotificationCallback;
import com.google.android.libraries.healthdata.service.IUpdateDataCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The {@link HealthDataClient} of one provider: each call binds to the provider's service through
 * the shared {@link ConnectionManager} and completes its future from the service's callback.
 */
public final class HealthDataClientImpl implements HealthDataClient {
  /**
   * One scheduler shared by all clients in the process and handed to every PermissionsHolder that
   * requestPermissions creates. Its single thread is a daemon, so it does not keep the JVM from
   * exiting, and its name "HealthDataPermissions" identifies it in thread dumps.
   */
  private static final ScheduledExecutorService permissionTimeouts =
      Executors.newSingleThreadScheduledExecutor(
          runnable -> {
            Thread thread = new Thread(runnable, "HealthDataPermissions");
            thread.setDaemon(true);
            return thread;
          });

  private final Context context;
  private final ConnectionKey key;
  private final ConnectionManager connectionManager;

  public HealthDataClientImpl(Context context, HealthDataProvider provider) {
    // Only the application context is kept, so the client never holds an Activity; because that
    // context is not an Activity, requestPermissions must add FLAG_ACTIVITY_NEW_TASK when it
    // starts the permission activity.
    this.context = context.getApplicationContext();
    // Names this provider's connection in the connection manager; every call from this client
    // posts its callback under this same key, built from the provider's name, package and action.
    this.key = new ConnectionKey(provider.name, provider.packageName, provider.action, null);
    this.connectionManager = ConnectionManagerHolder.getConnectionManager(context);
  }

  /** One call to the service, given the request context and the future its callback completes. */
  private interface ServiceCall<T> {
    void run(IHealthDataService service, RequestContext requestContext, PermissionFuture<T> future)
        throws RemoteException;
  }

  /**
   * Shared by every operation. The future is created before binding, so the caller gets it even if
   * the connection later fails, and a request context with this app's package name is made once
   * per call. The future is completed by the stub that serviceCall creates, by onError, or, for
   * requestPermissions, through the PermissionsHolder.
   */
  private <T> ListenableFuture<T> call(ServiceCall<T> serviceCall) {
    PermissionFuture<T> future = PermissionFuture.create();
    RequestContext requestContext = RequestContext.create(context.getPackageName());
    // Binding is left to the connection manager; the service itself is called only from
    // onBinderConnected, once the binder is available.
    connectionManager.postBind(
        new DefaultConnectionCallback(key) {
          @Override
          public void onBinderConnected(IBinder binder) throws RemoteException {
            // Wraps the raw binder in the service interface and starts this call; a
            // RemoteException from the service call is thrown out of onBinderConnected and does
            // not by itself complete the future here.
            serviceCall.run(IHealthDataService.Stub.asInterface(binder), requestContext, future);
          }

          @Override
          public void onError(Throwable exception) {
            // A failed connection fails the future with the exception unchanged, so the caller
            // sees the real cause.
            future.setException(exception);
          }

          @Override
          public ConnectionCallback attach(PendingFutures pendingFutures) {
            // Registers the caller's future with the connection's pending futures and returns this
            // same callback, so the connection runs the very callback that completes that future.
            pendingFutures.track(future);
            return this;
          }
        });
    return future;
  }

  /**
   * Every service error reaches the caller as a HealthDataException that carries the provider's
   * ErrorStatus.
   */
  private static void fail(PermissionFuture<?> future, ErrorStatus status) {
    future.setException(new HealthDataException(status));
  }

  @NonNull
  @Override
  public ListenableFuture<DeleteDataResponse> deleteData(@NonNull DeleteDataRequest request) {
    // deleteData and deleteDataRange differ only in the service method they call; both answer
    // through deleteCallback with a DeleteDataResponse.
    return call((service, requestContext, future) ->
        service.deleteData(requestContext, request, deleteCallback(future)));
  }

  @NonNull
  @Override
  public ListenableFuture<DeleteDataResponse> deleteDataRange(
      @NonNull DeleteDataRangeRequest request) {
    return call((service, requestContext, future) ->
        service.deleteDataRange(requestContext, request, deleteCallback(future)));
  }

  private static IDeleteDataCallback deleteCallback(PermissionFuture<DeleteDataResponse> future) {
    // A new binder stub is made for each call, so the service's reply to this request completes
    // only this future.
    return new IDeleteDataCallback.Stub() {
      @Override
      public void onSuccess(@NonNull DeleteDataResponse response) {
        future.set(response);
      }

      @Override
      public void onError(@NonNull ErrorStatus errorStatus) {
        fail(future, errorStatus);
      }
    };
  }

  @NonNull
  @Override
  public ListenableFuture<GetDeviceResponse> getDevice(@NonNull GetDeviceRequest request) {
    // getDevice and getLocalDevice share deviceCallback; getLocalDevice sends only the request
    // context, with no request object.
    return call((service, requestContext, future) ->
        service.getDevice(requestContext, request, deviceCallback(future)));
  }

  @NonNull
  @Override
  public ListenableFuture<GetDeviceResponse> getLocalDevice() {
    return call((service, requestContext, future) ->
        service.getLocalDevice(requestContext, deviceCallback(future)));
  }

  private static IGetDeviceCallback deviceCallback(PermissionFuture<GetDeviceResponse> future) {
    return new IGetDeviceCallback.Stub() {
      @Override
      public void onSuccess(@NonNull GetDeviceResponse response) {
        future.set(response);
      }

      @Override
      public void onError(@NonNull ErrorStatus errorStatus) {
        fail(future, errorStatus);
      }
    };
  }

  @NonNull
  @Override
  public ListenableFuture<GetDevicesResponse> getDevices() {
    return call((service, requestContext, future) ->
        service.getDevices(requestContext, new IGetDevicesCallback.Stub() {
          @Override
          public void onSuccess(@NonNull GetDevicesResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus errorStatus) {
            fail(future, errorStatus);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<Set<Permission>> getGrantedPermissions(
      @NonNull Set<Permission> permissions) {
    // The requested set is copied into an ArrayList because the service takes a list; the list
    // follows the set's iteration order.
    return call((service, requestContext, future) ->
        service.getGrantedPermissions(requestContext, new ArrayList<>(permissions),
            new IGetGrantedPermissionsCallback.Stub() {
              @Override
              public void onSuccess(@NonNull List<Permission> response) {
                // The granted list becomes a HashSet, so duplicates collapse and order is lost: a
                // reply of [A, B, A] completes the future with {A, B}.
                future.set(new HashSet<>(response));
              }

              @Override
              public void onError(@NonNull ErrorStatus errorStatus) {
                fail(future, errorStatus);
              }
            }));
  }

  /**
   * Gets the provider's permission screen and shows it through {@link ProviderPermissionActivity};
   * the future completes with the permissions granted there.
   */
  @NonNull
  @Override
  public ListenableFuture<Set<Permission>> requestPermissions(
      @NonNull Set<Permission> permissions) {
    // Here the service returns only the provider's permission intent, and success launches that
    // screen instead of completing the future, which is left to the PermissionsHolder.
    return call((service, requestContext, future) ->
        service.getRequestPermissionsIntent(requestContext, new ArrayList<>(permissions),
            new IGetRequestPermissionsIntentCallback.Stub() {
              @Override
              public void onSuccess(@NonNull Intent intent) {
                // Registers the future with the shared scheduler under a new holder id; only that
                // id goes to the activity, in the "permissions_holder_id" extra, since a future
                // cannot be put into an Intent.
                String holderId = PermissionsHolder.create(future, permissionTimeouts);
                // The provider's intent is wrapped in an intent for ProviderPermissionActivity and
                // started from the application context, which is why it needs a new task.
                context.startActivity(
                    ProviderPermissionActivity.create(context, intent)
                        .putExtra("permissions_holder_id", holderId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
              }

              @Override
              public void onError(@NonNull ErrorStatus errorStatus) {
                // When the service cannot supply an intent, no holder is created and no activity
                // starts; the future fails at once.
                fail(future, errorStatus);
              }
            }));
  }

  @NonNull
  @Override
  public ListenableFuture<InsertDataResponse> insertData(@NonNull InsertDataRequest request) {
    // The remaining methods follow one pattern: a single service method, an inline stub, and the
    // response passed to the future unchanged.
    return call((service, requestContext, future) ->
        service.insertData(requestContext, request, new IInsertDataCallback.Stub() {
          @Override
          public void onSuccess(@NonNull InsertDataResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus status) {
            fail(future, status);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<ReadAggregatedDataResponse> readAggregatedData(
      @NonNull ReadAggregatedDataRequest request) {
    return call((service, requestContext, future) ->
        service.readAggregatedData(requestContext, request, new IReadAggregatedDataCallback.Stub() {
          @Override
          public void onSuccess(@NonNull ReadAggregatedDataResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus status) {
            fail(future, status);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<ReadAssociatedDataResponse> readAssociatedData(
      @NonNull ReadAssociatedDataRequest request) {
    // The ReadAssociatedDataRequest sent here is the type that ReadAssociatedDataRequestCreator
    // reads back from a parcel.
    return call((service, requestContext, future) ->
        service.readAssociatedData(requestContext, request, new IReadAssociatedDataCallback.Stub() {
          @Override
          public void onSuccess(@NonNull ReadAssociatedDataResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus status) {
            fail(future, status);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<ReadDataResponse> readData(@NonNull ReadDataRequest request) {
    return call((service, requestContext, future) ->
        service.readData(requestContext, request, new IReadDataCallback.Stub() {
          @Override
          public void onSuccess(@NonNull ReadDataResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus status) {
            fail(future, status);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<ReadIntervalDataResponse> readIntervalData(
      @NonNull ReadIntervalDataRequest request) {
    return call((service, requestContext, future) ->
        service.readIntervalData(requestContext, request, new IReadIntervalDataCallback.Stub() {
          @Override
          public void onSuccess(@NonNull ReadIntervalDataResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus status) {
            fail(future, status);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<ReadSampleDataResponse> readSampleData(
      @NonNull ReadSampleDataRequest request) {
    return call((service, requestContext, future) ->
        service.readSampleData(requestContext, request, new IReadSampleDataCallback.Stub() {
          @Override
          public void onSuccess(@NonNull ReadSampleDataResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus status) {
            fail(future, status);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<ReadSeriesDataResponse> readSeriesData(
      @NonNull ReadSeriesDataRequest request) {
    return call((service, requestContext, future) ->
        service.readSeriesData(requestContext, request, new IReadSeriesDataCallback.Stub() {
          @Override
          public void onSuccess(@NonNull ReadSeriesDataResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus status) {
            fail(future, status);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<ReadGroupAggregatedDataResponse> readTimeGroupAggregatedData(
      @NonNull ReadTimeGroupAggregatedDataRequest request) {
    // The time-group request goes through readTimeGroupAggregatedData with its own callback type
    // and completes with a ReadGroupAggregatedDataResponse, not the plain aggregated response.
    return call((service, requestContext, future) ->
        service.readTimeGroupAggregatedData(requestContext, request,
            new IReadGroupAggregatedDataCallback.Stub() {
              @Override
              public void onSuccess(@NonNull ReadGroupAggregatedDataResponse response) {
                future.set(response);
              }

              @Override
              public void onError(@NonNull ErrorStatus status) {
                fail(future, status);
              }
            }));
  }

  @NonNull
  @Override
  public ListenableFuture<RegisterDeviceResponse> registerDevice(
      @NonNull RegisterDeviceRequest request) {
    return call((service, requestContext, future) ->
        service.registerDevice(requestContext, request, new IRegisterDeviceCallback.Stub() {
          @Override
          public void onSuccess(@NonNull RegisterDeviceResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus errorStatus) {
            fail(future, errorStatus);
          }
        }));
  }

  @NonNull
  @Override
  public ListenableFuture<Void> requestDataChangeNotification(
      @NonNull DataChangeNotificationRequest request) {
    return call((service, requestContext, future) ->
        service.requestDataChangeNotification(requestContext, request,
            new IRequestDataChangeNotificationCallback.Stub() {
              @Override
              public void onSuccess() {
                // The service's success carries no value, so the Void future completes with null.
                future.set(null);
              }

              @Override
              public void onError(@NonNull ErrorStatus errorStatus) {
                fail(future, errorStatus);
              }
            }));
  }

  @NonNull
  @Override
  public ListenableFuture<UpdateDataResponse> updateData(@NonNull UpdateDataRequest request) {
    // Completes with the UpdateDataResponse the service returns; UpdateDataResponseCreator builds
    // that type without reading any fields.
    return call((service, requestContext, future) ->
        service.updateData(requestContext, request, new IUpdateDataCallback.Stub() {
          @Override
          public void onSuccess(@NonNull UpdateDataResponse response) {
            future.set(response);
          }

          @Override
          public void onError(@NonNull ErrorStatus errorStatus) {
            fail(future, errorStatus);
          }
        }));
  }
}
