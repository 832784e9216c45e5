/*
 * Service side of BaseProxy: incoming calls are checked against the descriptor given to the
 * constructor and routed to dispatchTransaction, which subclasses override to handle their
 * transaction codes.
 */
package com.google.android.libraries.healthdata.internal;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Base of the binder stubs: checks the interface token and hands calls to dispatchTransaction. */
public class BaseStub extends Binder implements IInterface {

  protected BaseStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Returning false reports the code as not handled.
    return false;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system transactions that Binder handles first; any it
    // declines go on to dispatchTransaction without a token check.
    if (code > LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      // Checks the token the proxy wrote with writeInterfaceToken, so a mismatched caller fails
      // before any argument is read.
      data.enforceInterface(getInterfaceDescriptor());
    }
    return dispatchTransaction(code, data, reply, flags);
  }

  protected static void enforceNoDataAvail(Parcel data) {
    // Fails when arguments remain unread; for example, 8 leftover bytes give "unread size: 8".
    int unread = data.dataAvail();
    if (unread > 0) {
      throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
    }
  }
}
