/*
 * Binder callback for device registration: the service holds a Proxy, and the client subclasses
 * Stub to receive the result. Proxy writes the interface token and a RegisterDeviceResponse or
 * ErrorStatus parcelable and sends it with transactOneway, reading no reply.
 * Stub.dispatchTransaction maps the transaction code back to onSuccess or onError, decoding the
 * matching parcelable. Both sides share the two TRANSACTION constants and the descriptor string.
 */
package com.google.android.libraries.healthdata.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.device.RegisterDeviceResponse;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;

public interface IRegisterDeviceCallback extends IInterface {
  /** Success callback */
  void onSuccess(@NonNull RegisterDeviceResponse response) throws RemoteException;

  /** Error callback */
  void onError(@NonNull ErrorStatus errorStatus) throws RemoteException;

  public abstract static class Stub
      extends BaseStub implements IRegisterDeviceCallback {
    public Stub() {
      super("com.google.android.libraries.healthdata.service.IRegisterDeviceCallback");
    }

    @NonNull
    public static IRegisterDeviceCallback asInterface(@NonNull IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin =
          obj.queryLocalInterface("com.google.android.libraries.healthdata.service.IRegisterDeviceCallback");
      if (((iin != null) && (iin instanceof IRegisterDeviceCallback))) {
        return ((IRegisterDeviceCallback) iin);
      }
      return (new Proxy(obj));
    }

    @Override
    protected boolean dispatchTransaction(
        int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
      RegisterDeviceResponse _arg0;
      ErrorStatus _arg1;
      // The reply parcel is never written, matching the one-way calls of Proxy.
      switch (code) {
        case TRANSACTION_onSuccess:
          _arg0 =
              Codecs.createParcelable(data, RegisterDeviceResponse.CREATOR);
          enforceNoDataAvail(data);
          onSuccess(_arg0);
          break;
        case TRANSACTION_onError:
          _arg1 =
              Codecs.createParcelable(data, ErrorStatus.CREATOR);
          enforceNoDataAvail(data);
          onError(_arg1);
          break;
        // Unknown codes return false, reporting the transaction as unhandled.
        default:
          return false;
      }
      return true;
    }

    public static class Proxy extends BaseProxy implements IRegisterDeviceCallback {
      Proxy(android.os.IBinder remote) {
        super(remote, "com.google.android.libraries.healthdata.service.IRegisterDeviceCallback");
      }

      public void onSuccess(@NonNull RegisterDeviceResponse response) throws RemoteException {
        Parcel _data = obtainAndWriteInterfaceToken();
        // The parcelable is written after the token, the same order in which Stub reads it.
        Codecs.writeParcelable(_data, response);
        transactOneway(Stub.TRANSACTION_onSuccess, _data);
      }

      public void onError(@NonNull ErrorStatus response) throws RemoteException {
        Parcel _data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(_data, response);
        transactOneway(Stub.TRANSACTION_onError, _data);
      }
    }

    /**
     * Codes are FIRST_CALL_TRANSACTION plus 0 and 1; swapping them would route successes to
     * onError on a peer built with the other order.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
}
