/*
 * Client side of a binder interface: a subclass gets a parcel holding the interface token, writes
 * its arguments, and sends it with one of the transact methods, each of which recycles the data
 * parcel.
 */
package com.google.android.libraries.healthdata.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Base of the binder proxies: writes the interface token and sends transactions to the remote. */
public class BaseProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected BaseProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  /**
   * The token goes first so the stub's enforceInterface can check it before any argument is read.
   */
  protected final Parcel obtainAndWriteInterfaceToken() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  /**
   * Returns the reply positioned after the exception header; the caller reads its results from it
   * and must recycle it.
   */
  protected final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      // Rethrows an exception the remote side wrote into the reply, so remote failures surface in
      // the caller.
      reply.readException();
      return reply;
    } catch (RuntimeException | RemoteException e) {
      // On failure the reply is recycled here, since the caller never receives it.
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }

  protected final void transactAndReadExceptionReturnVoid(int code, Parcel data)
      throws RemoteException {
    // For calls with no result, only the exception header is read before the reply is recycled.
    transactAndReadException(code, data).recycle();
  }

  protected final void transactOneway(int code, Parcel data) throws RemoteException {
    try {
      // One-way calls have no reply parcel, so nothing the remote side throws can reach the
      // caller.
      remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }
}
