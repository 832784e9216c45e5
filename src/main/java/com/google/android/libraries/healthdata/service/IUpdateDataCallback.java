/*
 * Binder callback that delivers the outcome of a data update, split into a Stub that receives and
 * a Proxy that sends. A Proxy call writes the interface token and either an UpdateDataResponse or
 * an ErrorStatus parcelable, then sends it with transactOneway, reading no reply.
 * Stub.dispatchTransaction reverses this, selecting the method by transaction code and decoding
 * the matching parcelable type. The descriptor string and the two TRANSACTION constants must agree
 * on both ends.
 */
package com.google.android.libraries.healthdata.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.data.UpdateDataResponse;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;

public interface IUpdateDataCallback extends IInterface {
  /** Success callback */
  void onSuccess(@NonNull UpdateDataResponse response) throws RemoteException;

  /** Error callback */
  void onError(@NonNull ErrorStatus errorStatus) throws RemoteException;

  public abstract static class Stub
      extends BaseStub implements IUpdateDataCallback {
    public Stub() {
      super("com.google.android.libraries.healthdata.service.IUpdateDataCallback");
    }

    @NonNull
    public static IUpdateDataCallback asInterface(@NonNull IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin =
          obj.queryLocalInterface("com.google.android.libraries.healthdata.service.IUpdateDataCallback");
      if (((iin != null) && (iin instanceof IUpdateDataCallback))) {
        return ((IUpdateDataCallback) iin);
      }
      return (new Proxy(obj));
    }

    @Override
    protected boolean dispatchTransaction(
        int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
        UpdateDataResponse _arg0;
        ErrorStatus _arg1;
      // Each code decodes a different parcelable type, so a payload sent under the wrong code
      // would be read with the wrong CREATOR.
      switch (code) {
        case TRANSACTION_onSuccess:
          _arg0 =
              Codecs.createParcelable(data, UpdateDataResponse.CREATOR);
          enforceNoDataAvail(data);
          onSuccess(_arg0);
          break;
        case TRANSACTION_onError:
          _arg1 =
              Codecs.createParcelable(data, ErrorStatus.CREATOR);
          enforceNoDataAvail(data);
          onError(_arg1);
          break;
        // Unrecognized codes return false and call nothing.
        default:
          return false;
      }
      return true;
    }

    public static class Proxy extends BaseProxy implements IUpdateDataCallback {
      Proxy(android.os.IBinder remote) {
        super(remote, "com.google.android.libraries.healthdata.service.IUpdateDataCallback");
      }

      public void onSuccess(@NonNull UpdateDataResponse response) throws RemoteException {
        Parcel _data = obtainAndWriteInterfaceToken();
        // The response follows the token, the order in which the Stub decodes it.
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
     * onSuccess is FIRST_CALL_TRANSACTION plus 0 and onError plus 1; these numbers, not the method
     * names, select the method on the other side.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
}
