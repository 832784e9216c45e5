/*
 * Binder callback that delivers the list of granted Permission objects or an ErrorStatus, with
 * Stub receiving and Proxy sending. Unlike the single-object callbacks, the success payload is a
 * list written with Parcel.writeTypedList and read back with createTypedArrayList using
 * Permission.CREATOR, so each element goes through Permission's own parcel form. The error path
 * uses Codecs as the other callbacks do, and codes 1 and 2 select onSuccess and onError on both
 * sides.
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
import com.google.android.libraries.healthdata.permission.Permission;

import java.util.List;

/** Callback interface for getting the granted permissions. */
public interface IGetGrantedPermissionsCallback extends IInterface {

  /** Success callback */
  public void onSuccess(@NonNull List<Permission> response) throws RemoteException;

  /** Failure callback */
  public void onError(@NonNull ErrorStatus errorStatus) throws RemoteException;

  /** Stub */
  public abstract class Stub extends BaseStub implements IGetGrantedPermissionsCallback {

    public Stub() {
      super("com.google.android.libraries.healthdata.service.IGetGrantedPermissionsCallback");
    }

    /** Creates the interface. */
    @NonNull
    public static IGetGrantedPermissionsCallback asInterface(@NonNull IBinder binder) {
      // A null binder returns null.
      if (binder == null) {
        return null;
      }
      IInterface iinterface =
          binder.queryLocalInterface(
              "com.google.android.libraries.healthdata.service.IGetGrantedPermissionsCallback");
      if (iinterface instanceof IGetGrantedPermissionsCallback) {
        return (IGetGrantedPermissionsCallback) iinterface;
      }
      return new Proxy(binder);
    }

    @Override
    protected boolean dispatchTransaction(
        int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
      if (code == 1) {
        // Reads the list in the order writeTypedList wrote it, building each element with
        // Permission.CREATOR; this read must stay paired with the Proxy's writeTypedList.
        List<Permission> response = data.createTypedArrayList(Permission.CREATOR);
        enforceNoDataAvail(data);
        onSuccess(response);
        return true;
      } else if (code == 2) {
        ErrorStatus errorStatus = Codecs.createParcelable(data, ErrorStatus.CREATOR);
        enforceNoDataAvail(data);
        onError(errorStatus);
        return true;
      }
      // Other transaction codes return false without touching reply.
      return false;
    }

    public static class Proxy extends BaseProxy implements IGetGrantedPermissionsCallback {

      Proxy(IBinder remote) {
        super(
            remote, "com.google.android.libraries.healthdata.service.IGetGrantedPermissionsCallback");
      }

      @Override
      public void onSuccess(@NonNull List<Permission> response) throws RemoteException {
        Parcel args = obtainAndWriteInterfaceToken();
        // writeTypedList calls each Permission's writeToParcel, where the data type goes out as
        // its name string.
        args.writeTypedList(response);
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
