/*
 * Delivers one of two outcomes across a Binder boundary: success with an Intent, or failure with
 * an ErrorStatus. Proxy writes the interface token and one parcelable argument, then sends it
 * under a fixed transaction code. Stub reads that argument back by code and calls the matching
 * method on the local implementation. Both sides must agree on the descriptor string and on the
 * codes: 1 for onSuccess and 2 for onError.
 */
package com.google.android.libraries.healthdata.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.data.ErrorStatus;
import com.google.android.libraries.healthdata.internal.BaseProxy;
import com.google.android.libraries.healthdata.internal.BaseStub;
import com.google.android.libraries.healthdata.internal.Codecs;

public interface IGetRequestPermissionsIntentCallback extends IInterface {
   void onError(@NonNull ErrorStatus status) throws RemoteException;

   void onSuccess(@NonNull Intent intent) throws RemoteException;

   public abstract static class Stub extends BaseStub implements IGetRequestPermissionsIntentCallback {
      public Stub() {
         super("com.google.android.libraries.healthdata.service.IGetRequestPermissionsIntentCallback");
      }

      @NonNull
      public static IGetRequestPermissionsIntentCallback asInterface(@NonNull IBinder binder) {
         if (binder == null) {
            return null;
         }
         // When the binder lives in this process, queryLocalInterface returns the implementation
         // itself, so calls go to it directly without parceling. Otherwise a Proxy wraps the
         // remote binder.
         IInterface iinterface = binder.queryLocalInterface("com.google.android.libraries.healthdata.service.IGetRequestPermissionsIntentCallback");
         return (IGetRequestPermissionsIntentCallback)(iinterface instanceof IGetRequestPermissionsIntentCallback ? (IGetRequestPermissionsIntentCallback)iinterface : new Proxy(binder));
      }

      @Override
      protected boolean dispatchTransaction(int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
         // Unknown codes return false, which reports the transaction as unhandled. Each known code
         // decodes exactly one parcelable before dispatching.
         if (code != 1) {
            if (code != 2) {
               return false;
            } else {
               ErrorStatus errorStatus = (ErrorStatus)Codecs.createParcelable(data, ErrorStatus.CREATOR);
               this.enforceNoDataAvail(data);
               this.onError(errorStatus);
               return true;
            }
         } else {
            Intent intent = (Intent)Codecs.createParcelable(data, Intent.CREATOR);
            this.enforceNoDataAvail(data);
            this.onSuccess(intent);
            return true;
         }
      }

      public static class Proxy extends BaseProxy implements IGetRequestPermissionsIntentCallback {
         Proxy(IBinder binder) {
            super(binder, "com.google.android.libraries.healthdata.service.IGetRequestPermissionsIntentCallback");
         }

         @Override
         public void onError(@NonNull ErrorStatus errorStatus) throws RemoteException {
            Parcel parcel = this.obtainAndWriteInterfaceToken();
            Codecs.writeParcelable(parcel, errorStatus);
            // Code 2 must match the onError branch of dispatchTransaction, or the receiver would
            // decode the wrong type.
            this.transactOneway(2, parcel);
         }

         @Override
         public void onSuccess(@NonNull Intent intent) throws RemoteException {
            Parcel parcel = this.obtainAndWriteInterfaceToken();
            Codecs.writeParcelable(parcel, intent);
            // Code 1 pairs with the Intent branch on the receiving side.
            this.transactOneway(1, parcel);
         }
      }
   }
}
