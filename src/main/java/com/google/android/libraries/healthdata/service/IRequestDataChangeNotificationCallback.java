/*
 * Binder callback for a request for data change notifications, with a Stub for the receiving side
 * and a Proxy for the sending side. onSuccess carries no payload, so Proxy sends only the
 * interface token, while onError adds an ErrorStatus parcelable. Stub.dispatchTransaction picks
 * the method from the transaction code and decodes the parcelable only for onError. Each Proxy
 * call goes through transactOneway and reads no reply.
 */
package com.google.android.libraries.healthdata.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;

public interface IRequestDataChangeNotificationCallback extends IInterface {
  /** Success callback */
  void onSuccess() throws RemoteException;

  /** Error callback */
  void onError(@NonNull ErrorStatus errorStatus) throws RemoteException;

  public abstract static class Stub
          extends BaseStub implements IRequestDataChangeNotificationCallback {
    public Stub() {
      super("com.google.android.libraries.healthdata.service.IRequestDataChangeNotificationCallback");
    }

    @NonNull
    public static IRequestDataChangeNotificationCallback asInterface(@NonNull IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin =
          obj.queryLocalInterface("com.google.android.libraries.healthdata.service.IRequestDataChangeNotificationCallback");
      if (((iin != null) && (iin instanceof IRequestDataChangeNotificationCallback))) {
        return ((IRequestDataChangeNotificationCallback) iin);
      }
      return (new Proxy(obj));
    }

    @Override
    protected boolean dispatchTransaction(
            int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
      ErrorStatus _arg0;
      switch (code) {
        case TRANSACTION_onSuccess:
          // The success transaction has no arguments, so nothing is read from data before the
          // call.
          onSuccess();
          break;
        case TRANSACTION_onError:
          _arg0 =
              Codecs.createParcelable(data, ErrorStatus.CREATOR);
          enforceNoDataAvail(data);
          onError(_arg0);
          break;
        // Any code other than the two defined ones returns false and invokes neither method.
        default:
          return false;
      }
      return true;
    }

    public static class Proxy extends BaseProxy implements IRequestDataChangeNotificationCallback {
      Proxy(android.os.IBinder remote) {
        super(remote, "com.google.android.libraries.healthdata.service.IRequestDataChangeNotificationCallback");
      }

      public void onSuccess() throws RemoteException {
        Parcel _data = obtainAndWriteInterfaceToken();
        // Only the interface token is written, which is all the success branch of
        // dispatchTransaction expects.
        transactOneway(Stub.TRANSACTION_onSuccess, _data);
      }

      public void onError(@NonNull ErrorStatus response) throws RemoteException {
        Parcel _data = obtainAndWriteInterfaceToken();
        // Written after the token, in the order the Stub reads it back.
        Codecs.writeParcelable(_data, response);
        transactOneway(Stub.TRANSACTION_onError, _data);
      }
    }

    /**
     * Both ends must use these values: FIRST_CALL_TRANSACTION plus 0 for onSuccess and plus 1 for
     * onError.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
}
