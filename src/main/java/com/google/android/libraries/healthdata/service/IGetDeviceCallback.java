/*
 * Defines the binder callback that delivers a GetDeviceResponse on success or an ErrorStatus on
 * failure, together with its Stub and Proxy. The Proxy writes the interface token, then the
 * argument through Codecs.writeParcelable, and sends code 1 for onSuccess or code 2 for onError.
 * The Stub's dispatchTransaction decodes the argument with Codecs.createParcelable and the
 * matching CREATOR, checks the parcel, and calls the method bound to that code. Both ends rely on
 * the same descriptor string and the same code numbering.
 */
package com.google.android.libraries.healthdata.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.device.GetDeviceResponse;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;

/**
 * Callback interface for getting a device.
 *
 */
public interface IGetDeviceCallback extends IInterface {

  /** Success callback */
  public void onSuccess(@NonNull GetDeviceResponse response) throws RemoteException;

  /** Failure callback */
  public void onError(@NonNull ErrorStatus errorStatus) throws RemoteException;

  /** Stub */
  public abstract class Stub extends BaseStub implements IGetDeviceCallback {

    public Stub() {
      super("com.google.android.libraries.healthdata.service.IGetDeviceCallback");
    }

    /** Creates the interface. */
    @NonNull
    public static IGetDeviceCallback asInterface(@NonNull IBinder binder) {
      // Null input gives a null result instead of a Proxy.
      if (binder == null) {
        return null;
      }
      IInterface iinterface =
          binder.queryLocalInterface(
              "com.google.android.libraries.healthdata.service.IGetDeviceCallback");
      // A same-process binder found under the descriptor is used as is; only a binder without such
      // a local object gets wrapped in a Proxy.
      if (iinterface instanceof IGetDeviceCallback) {
        return (IGetDeviceCallback) iinterface;
      }
      return new Proxy(binder);
    }

    @Override
    protected boolean dispatchTransaction(
        int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
      if (code == 1) {
        GetDeviceResponse response =
            Codecs.createParcelable(data, GetDeviceResponse.CREATOR);
        // Called after the response is read and before onSuccess runs, so the check sees the
        // parcel with its single argument consumed.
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
      return false;
    }

    public static class Proxy extends BaseProxy implements IGetDeviceCallback {

      Proxy(IBinder remote) {
        super(remote, "com.google.android.libraries.healthdata.service.IGetDeviceCallback");
      }

      @Override
      public void onSuccess(@NonNull GetDeviceResponse response) throws RemoteException {
        Parcel args = obtainAndWriteInterfaceToken();
        // Paired with Codecs.createParcelable in dispatchTransaction, which reads the GetDeviceResponse back.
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
