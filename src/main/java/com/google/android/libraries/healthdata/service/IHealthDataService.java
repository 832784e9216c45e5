/*
 * Defines the binder contract for a health data service and both ends of its marshalling. Proxy
 * turns each call into a transaction with a numeric code, and Stub.dispatchTransaction switches on
 * the same code, rebuilds the arguments and calls the service implementation. Every call except
 * getApiVersion sends a RequestContext, then sometimes a request object or permission list, then a
 * callback binder, and returns void, so any result the service produces must go back through that
 * callback rather than the reply. getApiVersion is the only call whose reply carries data: a
 * single int. Proxy and Stub must agree on each code and on the order of writes and reads, or the
 * receiver decodes the wrong bytes.
 */
package com.google.android.libraries.healthdata.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.DeleteDataRangeRequest;
import com.google.android.libraries.healthdata.data.DeleteDataRequest;
import com.google.android.libraries.healthdata.data.InsertDataRequest;
import com.google.android.libraries.healthdata.data.ReadAggregatedDataRequest;
import com.google.android.libraries.healthdata.data.ReadAssociatedDataRequest;
import com.google.android.libraries.healthdata.data.ReadDataRequest;
import com.google.android.libraries.healthdata.data.ReadIntervalDataRequest;
import com.google.android.libraries.healthdata.data.ReadSampleDataRequest;
import com.google.android.libraries.healthdata.data.ReadSeriesDataRequest;
import com.google.android.libraries.healthdata.data.ReadTimeGroupAggregatedDataRequest;
import com.google.android.libraries.healthdata.data.RequestContext;
import com.google.android.libraries.healthdata.data.UpdateDataRequest;
import com.google.android.libraries.healthdata.device.GetDeviceRequest;
import com.google.android.libraries.healthdata.device.RegisterDeviceRequest;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;
import com.google.android.libraries.healthdata.notification.DataChangeNotificationRequest;
import com.google.android.libraries.healthdata.permission.Permission;

import java.util.ArrayList;
import java.util.List;

/** Binder interface of the health data service. */
public interface IHealthDataService extends IInterface {

  int MIN_API_VERSION = 1;
  int CURRENT_API_VERSION = 1;

  /**
   * Travels as transaction code 1. The parameter order here is also the wire order: context first,
   * then the request, then the callback binder.
   */
  void readData(
      @NonNull RequestContext requestContext,
      @NonNull ReadDataRequest readDataRequest,
      @NonNull IReadDataCallback callback)
      throws RemoteException;

  void readSampleData(
      @NonNull RequestContext requestContext,
      @NonNull ReadSampleDataRequest readSampleDataRequest,
      @NonNull IReadSampleDataCallback callback)
      throws RemoteException;

  void readIntervalData(
      @NonNull RequestContext requestContext,
      @NonNull ReadIntervalDataRequest readIntervalDataRequest,
      @NonNull IReadIntervalDataCallback callback)
      throws RemoteException;

  void readAggregatedData(
      @NonNull RequestContext requestContext,
      @NonNull ReadAggregatedDataRequest readAggregatedDataRequest,
      @NonNull IReadAggregatedDataCallback callback)
      throws RemoteException;

  void insertData(
      @NonNull RequestContext requestContext,
      @NonNull InsertDataRequest insertDataRequest,
      @NonNull IInsertDataCallback callback)
      throws RemoteException;

  /**
   * Sent as code 6. Its callback type, IDeleteDataCallback, is shared with deleteDataRange.
   */
  void deleteData(
      @NonNull RequestContext requestContext,
      @NonNull DeleteDataRequest deleteDataRequest,
      @NonNull IDeleteDataCallback callback)
      throws RemoteException;

  void updateData(
      @NonNull RequestContext requestContext,
      @NonNull UpdateDataRequest updateDataRequest,
      @NonNull IUpdateDataCallback updateDataCallback)
      throws RemoteException;

  /**
   * Sent as code 9. The permission list goes on the wire as a typed list rather than through
   * Codecs.
   */
  void getRequestPermissionsIntent(
      @NonNull RequestContext requestContext,
      @NonNull List<Permission> permissions,
      @NonNull IGetRequestPermissionsIntentCallback callback)
      throws RemoteException;

  /**
   * Sent as code 10 with the same argument layout as getRequestPermissionsIntent. Only the code
   * tells the two calls apart.
   */
  void getGrantedPermissions(
      @NonNull RequestContext requestContext,
      @NonNull List<Permission> permissions,
      @NonNull IGetGrantedPermissionsCallback callback)
      throws RemoteException;

  /**
   * Sent as code 11. It takes a different request type from deleteData but reuses
   * IDeleteDataCallback.
   */
  void deleteDataRange(
      @NonNull RequestContext requestContext,
      @NonNull DeleteDataRangeRequest deleteDataRequest,
      @NonNull IDeleteDataCallback callback)
      throws RemoteException;

  void requestDataChangeNotification(
      @NonNull RequestContext requestContext,
      @NonNull DataChangeNotificationRequest dataChangeNotificationRequest,
      @NonNull IRequestDataChangeNotificationCallback callback)
      throws RemoteException;

  /**
   * Code 14. This is the only method here that returns a value through the reply, and it sends no
   * arguments.
   */
  int getApiVersion() throws RemoteException;

  /**
   * Declared after getApiVersion but uses code 13. Codes pair calls by number, not by declaration
   * order.
   */
  void readAssociatedData(
      @NonNull RequestContext requestContext,
      @NonNull ReadAssociatedDataRequest readAssociatedDataRequest,
      @NonNull IReadAssociatedDataCallback callback)
      throws RemoteException;

  void readTimeGroupAggregatedData(
      @NonNull RequestContext requestContext,
      @NonNull ReadTimeGroupAggregatedDataRequest readGroupAggregatedRequest,
      @NonNull IReadGroupAggregatedDataCallback callback)
      throws RemoteException;

  void getDevice(
      @NonNull RequestContext requestContext,
      @NonNull GetDeviceRequest request,
      @NonNull IGetDeviceCallback callback)
      throws RemoteException;

  void registerDevice(
      @NonNull RequestContext requestContext,
      @NonNull RegisterDeviceRequest request,
      @NonNull IRegisterDeviceCallback callback)
      throws RemoteException;

  /**
   * Code 18. Only the context and callback are sent, with no request object between them.
   */
  void getDevices(@NonNull RequestContext requestContext, @NonNull IGetDevicesCallback callback)
      throws RemoteException;

  /**
   * Code 17. It shares IGetDeviceCallback with getDevice but sends no request.
   */
  void getLocalDevice(
      @NonNull RequestContext requestContext, @NonNull IGetDeviceCallback callback)
      throws RemoteException;

  void readSeriesData(
      @NonNull RequestContext requestContext,
      @NonNull ReadSeriesDataRequest readSeriesDataRequest,
      @NonNull IReadSeriesDataCallback callback)
      throws RemoteException;

  /** Base class for service implementations; unmarshals incoming transactions. */
  abstract class Stub extends BaseStub implements IHealthDataService {

    /**
     * Passes the descriptor string to BaseStub. The same literal is repeated in asInterface and in
     * Proxy, and all copies must stay identical because asInterface looks up a local
     * implementation by this exact string.
     */
    public Stub() {
      super("com.google.android.libraries.healthdata.service.IHealthDataService");
    }

    @NonNull
    public static IHealthDataService asInterface(@NonNull IBinder obj) {
      // A null binder yields null rather than a Proxy, so callers that pass a possibly null binder
      // must check the result.
      if (obj == null) {
        return null;
      }
      // When obj is a Stub in this same process, queryLocalInterface returns that object itself.
      // Calls then go straight to the implementation without any parceling.
      IInterface iface =
          obj.queryLocalInterface("com.google.android.libraries.healthdata.service.IHealthDataService");
      if (iface instanceof IHealthDataService) {
        return (IHealthDataService) iface;
      }
      // Otherwise, every call is marshalled through a Proxy around obj. A new Proxy is built on
      // each asInterface call.
      return new Proxy(obj);
    }

    /**
     * Each case reads its arguments in exactly the order the matching Proxy method wrote them,
     * calls the abstract method, and writes the no-exception header to reply. An exception thrown
     * by the implementation leaves this method before writeNoException runs.
     */
    @Override
    protected boolean dispatchTransaction(
        int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
      // The handled codes are 1 to 7 and 9 to 20, and each equals the number passed by the Proxy
      // method of the same name. For example, Proxy.readData sends 1 and is decoded by case 1;
      // Proxy.getLocalDevice sends 17 and is decoded by case 17.
      switch (code) {
        case 1:
          {
            // Codecs.createParcelable rebuilds the object with the given CREATOR from the current
            // read position in data. This first read therefore consumes the RequestContext that
            // Proxy wrote first.
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            ReadDataRequest request = Codecs.createParcelable(data, ReadDataRequest.CREATOR);
            // The callback arrives as a raw binder. Stub.asInterface turns it into either the
            // caller's local object or a proxy that calls back into the caller's process.
            IReadDataCallback callback = IReadDataCallback.Stub.asInterface(data.readStrongBinder());
            // Called only after every argument has been read and before the implementation runs,
            // so it sees data with all expected arguments consumed.
            enforceNoDataAvail(data);
            // Apart from the no-exception header written next, nothing goes into reply, so the
            // implementation must deliver any outcome through callback.
            readData(requestContext, request, callback);
            // For void calls this header is the whole reply. Proxy's
            // transactAndReadExceptionReturnVoid reads nothing after it.
            reply.writeNoException();
            // Returning true reports the code as handled.
            return true;
          }
        case 2:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // The second read takes the ReadSampleDataRequest, matching the second write in
            // Proxy.readSampleData. Swapping either side's order would feed the context bytes to
            // the request's CREATOR.
            ReadSampleDataRequest request =
                Codecs.createParcelable(data, ReadSampleDataRequest.CREATOR);
            IReadSampleDataCallback callback =
                IReadSampleDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            readSampleData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 3:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // Same three-read layout as case 1; only the request and callback types differ.
            ReadIntervalDataRequest request =
                Codecs.createParcelable(data, ReadIntervalDataRequest.CREATOR);
            IReadIntervalDataCallback callback =
                IReadIntervalDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            readIntervalData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 4:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            ReadAggregatedDataRequest request =
                Codecs.createParcelable(data, ReadAggregatedDataRequest.CREATOR);
            IReadAggregatedDataCallback callback =
                IReadAggregatedDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            readAggregatedData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 5:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // The InsertDataRequest is decoded in full here, on the receiving side, before
            // insertData sees it.
            InsertDataRequest request = Codecs.createParcelable(data, InsertDataRequest.CREATOR);
            IInsertDataCallback callback =
                IInsertDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            insertData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 6:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            DeleteDataRequest request = Codecs.createParcelable(data, DeleteDataRequest.CREATOR);
            // IDeleteDataCallback is also the callback type of case 11, so one callback object can
            // serve both deleteData and deleteDataRange.
            IDeleteDataCallback callback =
                IDeleteDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            deleteData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 7:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // The update request is read between the context and the callback, matching
            // Proxy.updateData.
            UpdateDataRequest request = Codecs.createParcelable(data, UpdateDataRequest.CREATOR);
            IUpdateDataCallback callback =
                IUpdateDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            updateData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 9:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // createTypedArrayList pairs with the writeTypedList call in Proxy. It reads an
            // element count and then each Permission via Permission.CREATOR, and a list written as
            // null arrives as null rather than as an empty list.
            ArrayList<Permission> permissions = data.createTypedArrayList(Permission.CREATOR);
            IGetRequestPermissionsIntentCallback callback =
                IGetRequestPermissionsIntentCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            getRequestPermissionsIntent(requestContext, permissions, callback);
            reply.writeNoException();
            return true;
          }
        case 10:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // The wire layout is the same as case 9: context, permission list, callback. If the
            // codes 9 and 10 were swapped on one side, the data would still decode cleanly but the
            // wrong method would be called.
            ArrayList<Permission> permissions = data.createTypedArrayList(Permission.CREATOR);
            IGetGrantedPermissionsCallback callback =
                IGetGrantedPermissionsCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            getGrantedPermissions(requestContext, permissions, callback);
            reply.writeNoException();
            return true;
          }
        case 11:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // The request type here differs from case 6, so the two delete calls cannot share one
            // code even though their callbacks match.
            DeleteDataRangeRequest request =
                Codecs.createParcelable(data, DeleteDataRangeRequest.CREATOR);
            IDeleteDataCallback callback =
                IDeleteDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            deleteDataRange(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 12:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // The notification request sits in the middle slot like the data requests, so the
            // three-read order holds here too.
            DataChangeNotificationRequest request =
                Codecs.createParcelable(data, DataChangeNotificationRequest.CREATOR);
            IRequestDataChangeNotificationCallback callback =
                IRequestDataChangeNotificationCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            requestDataChangeNotification(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 13:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // Code 13 sits before getApiVersion's 14 even though the interface declares
            // readAssociatedData after it.
            ReadAssociatedDataRequest request =
                Codecs.createParcelable(data, ReadAssociatedDataRequest.CREATOR);
            IReadAssociatedDataCallback callback =
                IReadAssociatedDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            readAssociatedData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 14:
          {
            // Proxy.getApiVersion adds no arguments, so this case reads nothing from data and
            // calls the implementation directly.
            int version = getApiVersion();
            // The no-exception header must come before the int, because Proxy.getApiVersion calls
            // readInt only after transactAndReadException. Reversing these two writes would make
            // the client read the header as the version.
            reply.writeNoException();
            reply.writeInt(version);
            return true;
          }
        case 15:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // The request is decoded with ReadTimeGroupAggregatedDataRequest.CREATOR, and its
            // callback type is IReadGroupAggregatedDataCallback.
            ReadTimeGroupAggregatedDataRequest request =
                (ReadTimeGroupAggregatedDataRequest)
                    Codecs.createParcelable(data, ReadTimeGroupAggregatedDataRequest.CREATOR);
            IReadGroupAggregatedDataCallback callback =
                IReadGroupAggregatedDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            readTimeGroupAggregatedData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 16:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // GetDeviceRequest is the middle argument here. The callback type read next is the
            // same one case 17 uses.
            GetDeviceRequest request = Codecs.createParcelable(data, GetDeviceRequest.CREATOR);
            IGetDeviceCallback callback = IGetDeviceCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            getDevice(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 17:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // getLocalDevice sends no request object, so the callback binder is the second read
            // here, not the third.
            IGetDeviceCallback callback = IGetDeviceCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            getLocalDevice(requestContext, callback);
            reply.writeNoException();
            return true;
          }
        case 18:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // As in case 17, only the context and callback are on the wire. Reading a request here
            // would consume the callback binder's bytes.
            IGetDevicesCallback callback =
                IGetDevicesCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            getDevices(requestContext, callback);
            reply.writeNoException();
            return true;
          }
        case 19:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // RegisterDeviceRequest is decoded between context and callback, matching
            // Proxy.registerDevice, which sends code 19.
            RegisterDeviceRequest request =
                Codecs.createParcelable(data, RegisterDeviceRequest.CREATOR);
            IRegisterDeviceCallback callback =
                IRegisterDeviceCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            registerDevice(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
        case 20:
          {
            RequestContext requestContext =
                Codecs.createParcelable(data, RequestContext.CREATOR);
            // Code 20 is the highest case. A new call needs an unused code here and the same
            // number in its Proxy method.
            ReadSeriesDataRequest request =
                Codecs.createParcelable(data, ReadSeriesDataRequest.CREATOR);
            IReadSeriesDataCallback callback =
                IReadSeriesDataCallback.Stub.asInterface(data.readStrongBinder());
            enforceNoDataAvail(data);
            readSeriesData(requestContext, request, callback);
            reply.writeNoException();
            return true;
          }
      }
      // Any code without a case reads nothing from data and returns false, so the transaction is
      // reported as not handled by this method.
      return false;
    }

    /**
     * asInterface returns this type when the binder has no local IHealthDataService. Each method
     * fills a Parcel and sends it with the code its Stub case expects.
     */
    public static class Proxy extends BaseProxy implements IHealthDataService {

      /**
       * The constructor is package-private, so code in other packages gets a Proxy only through
       * Stub.asInterface. The descriptor must equal the Stub's.
       */
      Proxy(IBinder remote) {
        super(remote, "com.google.android.libraries.healthdata.service.IHealthDataService");
      }

      @Override
      public void readData(
          @NonNull RequestContext requestContext,
          @NonNull ReadDataRequest readDataRequest,
          @NonNull IReadDataCallback callback)
          throws RemoteException {
        // The Parcel comes from BaseProxy. The three writes after it must keep the order case 1
        // reads them in: context, request, callback.
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, readDataRequest);
        // Only the callback's binder is sent. The service invokes the callback through it, which
        // reaches this process.
        Codecs.writeStrongBinder(data, callback);
        // The 1 must equal the case label in Stub.dispatchTransaction. A mismatch would dispatch
        // these bytes to another method's decoder.
        transactAndReadExceptionReturnVoid(1, data);
      }

      @Override
      public void readSampleData(
          @NonNull RequestContext requestContext,
          @NonNull ReadSampleDataRequest readSampleDataRequest,
          @NonNull IReadSampleDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, readSampleDataRequest);
        Codecs.writeStrongBinder(data, callback);
        // Code 2 pairs with the Stub case that decodes a ReadSampleDataRequest.
        transactAndReadExceptionReturnVoid(2, data);
      }

      @Override
      public void readIntervalData(
          @NonNull RequestContext requestContext,
          @NonNull ReadIntervalDataRequest readIntervalDataRequest,
          @NonNull IReadIntervalDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, readIntervalDataRequest);
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(3, data);
      }

      @Override
      public void readAggregatedData(
          @NonNull RequestContext requestContext,
          @NonNull ReadAggregatedDataRequest readAggregatedDataRequest,
          @NonNull IReadAggregatedDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, readAggregatedDataRequest);
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(4, data);
      }

      @Override
      public void insertData(
          @NonNull RequestContext requestContext,
          @NonNull InsertDataRequest insertDataRequest,
          @NonNull IInsertDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, insertDataRequest);
        Codecs.writeStrongBinder(data, callback);
        // Code 5 pairs with the Stub case that calls insertData.
        transactAndReadExceptionReturnVoid(5, data);
      }

      @Override
      public void deleteData(
          @NonNull RequestContext requestContext,
          @NonNull DeleteDataRequest deleteDataRequest,
          @NonNull IDeleteDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, deleteDataRequest);
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(6, data);
      }

      @Override
      public void updateData(
          @NonNull RequestContext requestContext,
          @NonNull UpdateDataRequest updateDataRequest,
          @NonNull IUpdateDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, updateDataRequest);
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(7, data);
      }

      @Override
      public void getRequestPermissionsIntent(
          @NonNull RequestContext requestContext,
          @NonNull List<Permission> permissions,
          @NonNull IGetRequestPermissionsIntentCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        // writeTypedList writes the element count and then each Permission. A null list is written
        // as a count of -1, which createTypedArrayList on the Stub side turns back into null.
        data.writeTypedList(permissions);
        Codecs.writeStrongBinder(data, callback);
        // Code 9 is decoded by the Stub case that calls getRequestPermissionsIntent.
        transactAndReadExceptionReturnVoid(9, data);
      }

      @Override
      public void getGrantedPermissions(
          @NonNull RequestContext requestContext,
          @NonNull List<Permission> permissions,
          @NonNull IGetGrantedPermissionsCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        data.writeTypedList(permissions);
        Codecs.writeStrongBinder(data, callback);
        // Codes 9 and 10 share one wire layout, so only this number decides whether the service
        // runs getGrantedPermissions or getRequestPermissionsIntent.
        transactAndReadExceptionReturnVoid(10, data);
      }

      @Override
      public void deleteDataRange(
          @NonNull RequestContext requestContext,
          @NonNull DeleteDataRangeRequest deleteDataRequest,
          @NonNull IDeleteDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, deleteDataRequest);
        Codecs.writeStrongBinder(data, callback);
        // deleteDataRange reuses IDeleteDataCallback but travels as code 11, so the Stub can tell
        // it apart from deleteData, which uses code 6.
        transactAndReadExceptionReturnVoid(11, data);
      }

      @Override
      public void requestDataChangeNotification(
          @NonNull RequestContext requestContext,
          @NonNull DataChangeNotificationRequest dataChangeNotificationRequest,
          @NonNull IRequestDataChangeNotificationCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, dataChangeNotificationRequest);
        Codecs.writeStrongBinder(data, callback);
        // Code 12 pairs with the Stub case that decodes a DataChangeNotificationRequest.
        transactAndReadExceptionReturnVoid(12, data);
      }

      @Override
      public void readAssociatedData(
          @NonNull RequestContext requestContext,
          @NonNull ReadAssociatedDataRequest readAssociatedDataRequest,
          @NonNull IReadAssociatedDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, readAssociatedDataRequest);
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(13, data);
      }

      @Override
      public int getApiVersion() throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        // Unlike the void methods, this one keeps the reply Parcel so it can read the int that
        // case 14 writes after the no-exception header.
        Parcel reply = transactAndReadException(14, data);
        // The version comes straight from whatever getApiVersion returned on the service side. No
        // range check happens here.
        int version = reply.readInt();
        // reply is recycled only after readInt. Reading it after recycle would use a Parcel that
        // has already been returned.
        reply.recycle();
        return version;
      }

      @Override
      public void readTimeGroupAggregatedData(
          @NonNull RequestContext requestContext,
          @NonNull ReadTimeGroupAggregatedDataRequest readGroupAggregatedRequest,
          @NonNull IReadGroupAggregatedDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, readGroupAggregatedRequest);
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(15, data);
      }

      @Override
      public void getDevice(
          @NonNull RequestContext requestContext,
          @NonNull GetDeviceRequest request,
          @NonNull IGetDeviceCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, request);
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(16, data);
      }

      @Override
      public void registerDevice(
          @NonNull RequestContext requestContext,
          @NonNull RegisterDeviceRequest request,
          @NonNull IRegisterDeviceCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, request);
        Codecs.writeStrongBinder(data, callback);
        // The Proxy declares these methods in a different order from their codes: registerDevice
        // sends 19, getDevices 18 and getLocalDevice 17. Each matches its Stub case by number, not
        // by position.
        transactAndReadExceptionReturnVoid(19, data);
      }

      @Override
      public void getDevices(
          @NonNull RequestContext requestContext, @NonNull IGetDevicesCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        // Only two writes follow the token here, matching the two reads in case 18.
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(18, data);
      }

      @Override
      public void getLocalDevice(
          @NonNull RequestContext requestContext, @NonNull IGetDeviceCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        // There is no request object between context and callback, matching the two reads in case
        // 17.
        Codecs.writeStrongBinder(data, callback);
        transactAndReadExceptionReturnVoid(17, data);
      }

      @Override
      public void readSeriesData(
          @NonNull RequestContext requestContext,
          @NonNull ReadSeriesDataRequest readSeriesDataRequest,
          @NonNull IReadSeriesDataCallback callback)
          throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, requestContext);
        Codecs.writeParcelable(data, readSeriesDataRequest);
        Codecs.writeStrongBinder(data, callback);
        // Code 20 pairs with the last Stub case, which decodes a ReadSeriesDataRequest.
        transactAndReadExceptionReturnVoid(20, data);
      }
    }
  }
}
