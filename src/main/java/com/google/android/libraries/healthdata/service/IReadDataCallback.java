/*
 * Sends the result of a data read back to the requester over Binder, as a ReadDataResponse on
 * success or an ErrorStatus on failure. The Proxy half marshals each call into a parcel, token
 * first and then the object, and sends it under a per-method code. The Stub half unmarshals by
 * that code and hands the object to the abstract method that its subclass supplies. asInterface
 * returns the local Stub when one exists for DESCRIPTOR, otherwise a wrapping Proxy.
 */
package com.google.android.libraries.healthdata.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.data.ReadDataResponse;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;

public interface IReadDataCallback extends IInterface {
  void onSuccess(@NonNull ReadDataResponse response) throws RemoteException;

  void onError(@NonNull ErrorStatus status) throws RemoteException;

  /** Binder stub that dispatches incoming IReadDataCallback transactions. */
  public abstract static class Stub extends BaseStub implements IReadDataCallback {
    public Stub() {
      // Hands DESCRIPTOR to the base stub, which is the key that queryLocalInterface matches
      // against.
      super(DESCRIPTOR);
    }

    @NonNull
    public static IReadDataCallback asInterface(@NonNull IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // When the binder belongs to this process, the lookup yields the Stub, which is returned as
      // is.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IReadDataCallback))) {
        return ((IReadDataCallback) iin);
      }

      return new Proxy(obj);
    }

    @Override
    protected boolean dispatchTransaction(
        int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case TRANSACTION_onSuccess:
          {
            ReadDataResponse response = Codecs.createParcelable(data, ReadDataResponse.CREATOR);
            // Called once the object is decoded, so it acts on the parcel's remaining contents.
            enforceNoDataAvail(data);
            onSuccess(response);
            break;
          }
        case TRANSACTION_onError:
          {
            ErrorStatus status = Codecs.createParcelable(data, ErrorStatus.CREATOR);
            enforceNoDataAvail(data);
            onError(status);
            break;
          }
        default:
          // Returning false signals that this switch did not handle the code.
          return false;
      }
      return true;
    }

    public static class Proxy extends BaseProxy implements IReadDataCallback {
      Proxy(IBinder remote) {
        super(remote, DESCRIPTOR);
      }

      @Override
      public void onSuccess(@NonNull ReadDataResponse response) throws RemoteException {
        // Writing the token before the object keeps the layout that dispatchTransaction reads.
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, response);
        transactOneway(TRANSACTION_onSuccess, data);
      }

      @Override
      public void onError(@NonNull ErrorStatus status) throws RemoteException {
        Parcel data = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(data, status);
        transactOneway(TRANSACTION_onError, data);
      }
    }
  }

  public static final String DESCRIPTOR =
      "com.google.android.libraries.healthdata.service.IReadDataCallback";

  /**
   * FIRST_CALL_TRANSACTION is 1, giving codes 1 and 2; the Stub's switch cases use the same
   * constants.
   */
  static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
  static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
