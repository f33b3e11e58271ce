/*
 * Passes the binder from the connection callback to a waiting thread through a one-slot blocking
 * queue. onServiceConnected offers the binder. getBinder may be called once and blocks for up to
 * 10 seconds, throwing IOException if nothing arrives.
 */
package com.ixvofen.naswall;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Connection to the Play services advertising id service. getBinder waits on the calling
 * (background) thread until the service is connected.
 */
final class ServiceConnectionImpl implements ServiceConnection {

	private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
	private boolean retrieved = false;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// offer never blocks. If the slot is already full, for example after a second connect
		// before the binder was taken, the later binder is dropped.
		queue.offer(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	IBinder getBinder() throws Exception {
		if (retrieved) {
			throw new IllegalStateException("Binder already taken");
		}
		// The flag is set before waiting, so a second call throws even when the first one timed
		// out.
		retrieved = true;
		IBinder binder = queue.poll(10, TimeUnit.SECONDS);
		if (binder == null) {
			throw new java.io.IOException("Advertising id service did not connect");
		}
		return binder;
	}
}
