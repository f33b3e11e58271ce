/*
 * Talks to the binder interface of the Play services advertising id service by hand. Each call
 * writes the interface token, makes a synchronous transaction with a fixed code, rethrows any
 * exception the service reported, and reads one reply value.
 */
package com.ixvofen.naswall;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the Play services advertising id interface: call 1 returns the id, call 2 the
 * limit-ad-tracking flag.
 */
final class AdIdBinder implements IInterface {

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	private final IBinder binder;

	AdIdBinder(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	String getId() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			binder.transact(1, data, reply, 0);
			// readException throws any exception the service wrote before the reply value is read.
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(defaultHint ? 1 : 0);
			binder.transact(2, data, reply, 0);
			reply.readException();
			// Any nonzero int counts as true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
