/*
 * Binder callback for returning a GetDevicesResponse or an ErrorStatus, with Stub as the receiving
 * end and Proxy as the sending end. Each Proxy method writes the interface token and one parceled
 * argument, then sends code 1 for success or 2 for error. The Stub reads that argument back with
 * the CREATOR for its type and routes the code to onSuccess or onError. Changing a code number or
 * the write/read pair on one side without the other would misroute or misread the callback.
 */
package com.google.android.libraries.healthdata.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.device.GetDevicesResponse;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;

/**
 * Callback interface for getting devices.
 *
 */
public interface IGetDevicesCallback extends IInterface {

  /** Success callback */
  public void onSuccess(@NonNull GetDevicesResponse response) throws RemoteException;

  /** Failure callback */
  public void onError(@NonNull ErrorStatus errorStatus) throws RemoteException;

  /** Stub */
  public abstract class Stub extends BaseStub implements IGetDevicesCallback {

    public Stub() {
      super("com.google.android.libraries.healthdata.service.IGetDevicesCallback");
    }

    /** Creates the interface. */
    @NonNull
    public static IGetDevicesCallback asInterface(@NonNull IBinder binder) {
      // Returns null for a null binder, so callers have to handle that case before use.
      if (binder == null) {
        return null;
      }
      IInterface iinterface =
          binder.queryLocalInterface(
              "com.google.android.libraries.healthdata.service.IGetDevicesCallback");
      if (iinterface instanceof IGetDevicesCallback) {
        return (IGetDevicesCallback) iinterface;
      }
      // Reached when queryLocalInterface finds no local IGetDevicesCallback; the binder is wrapped
      // so calls go through transactions.
      return new Proxy(binder);
    }

    @Override
    protected boolean dispatchTransaction(
        int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
      if (code == 1) {
        GetDevicesResponse response =
            Codecs.createParcelable(data, GetDevicesResponse.CREATOR);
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
      // Unrecognized codes fall through to false; neither branch writes to reply.
      return false;
    }

    public static class Proxy extends BaseProxy implements IGetDevicesCallback {

      /**
       * This descriptor has to equal the one in the Stub constructor and in asInterface.
       */
      Proxy(IBinder remote) {
        super(remote, "com.google.android.libraries.healthdata.service.IGetDevicesCallback");
      }

      @Override
      public void onSuccess(@NonNull GetDevicesResponse response) throws RemoteException {
        Parcel args = obtainAndWriteInterfaceToken();
        // Written with Codecs.writeParcelable here and read with Codecs.createParcelable in dispatchTransaction; the two must
        // stay in step.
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
