/*
 * Defines a two-method binder callback that reports either a DeleteDataResponse or an ErrorStatus,
 * and supplies both ends of the transport. Proxy, on the calling side, writes the interface token
 * and the parceled argument, then sends transaction code 1 for success or 2 for error. Stub, on
 * the receiving side, maps those same codes back, reads the argument with the matching Codecs call
 * and invokes the implementation's onSuccess or onError. The descriptor string passed to both
 * super constructors and to queryLocalInterface must be identical for the two ends to match.
 */
package com.google.android.libraries.healthdata.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.DeleteDataResponse;
import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;

/**
 * Callback interface for deleting data.
 *
 */
public interface IDeleteDataCallback extends IInterface {

  /** Delete failure callback. */
  public void onError(@NonNull ErrorStatus errorStatus) throws RemoteException;

  /** Delete success callback. */
  public void onSuccess(@NonNull DeleteDataResponse response) throws RemoteException;

  /** Stub. */
  public abstract class Stub extends BaseStub implements IDeleteDataCallback {

    public Stub() {
      super("com.google.android.libraries.healthdata.service.IDeleteDataCallback");
    }

    /** Creates the interface. */
    @NonNull
    public static IDeleteDataCallback asInterface(@NonNull IBinder binder) {
      // A null binder returns null rather than a Proxy.
      if (binder == null) {
        return null;
      }
      IInterface iinterface =
          binder.queryLocalInterface(
              "com.google.android.libraries.healthdata.service.IDeleteDataCallback");
      // When the binder is a local object registered under this descriptor, it is returned
      // directly and calls on it skip parceling.
      if (iinterface instanceof IDeleteDataCallback) {
        return (IDeleteDataCallback) iinterface;
      }
      return new Proxy(binder);
    }

    @Override
    protected boolean dispatchTransaction(
        int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
      if (code == 1) {
        DeleteDataResponse response =
            Codecs.createParcelable(data, DeleteDataResponse.CREATOR);
        enforceNoDataAvail(data);
        onSuccess(response);
        return true;
      } else if (code == 2) {
        ErrorStatus errorStatus =
            Codecs.createParcelable(data, ErrorStatus.CREATOR);
        enforceNoDataAvail(data);
        onError(errorStatus);
        return true;
      }
      // Codes other than 1 and 2 are not handled here; false is returned and reply is never
      // written.
      return false;
    }

    public static class Proxy extends BaseProxy implements IDeleteDataCallback {

      Proxy(IBinder remote) {
        super(remote, "com.google.android.libraries.healthdata.service.IDeleteDataCallback");
      }

      @Override
      public void onSuccess(@NonNull DeleteDataResponse response) throws RemoteException {
        Parcel args = obtainAndWriteInterfaceToken();
        // Written with Codecs.writeParcelable and read back in dispatchTransaction with Codecs.createParcelable, so the two calls
        // must stay paired.
        Codecs.writeParcelable(args, response);
        transactOneway(1, args);
      }

      @Override
      public void onError(@NonNull ErrorStatus errorStatus) throws RemoteException {
        Parcel args = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(args, errorStatus);
        transactOneway(2, args);
      }
    }
  }
}
