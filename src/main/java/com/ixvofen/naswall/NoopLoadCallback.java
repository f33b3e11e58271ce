/*
 * HTTP callback that ignores both success and error, used where a response is not needed, such as
 * the impression report sent by ImageLoadCallback.
 */
package com.ixvofen.naswall;

public class NoopLoadCallback implements HttpRequest.Callback {

	public final ImageLoadCallback imageLoadCallback;

	public NoopLoadCallback(final ImageLoadCallback imageLoadCallback) {
		this.imageLoadCallback = imageLoadCallback;
	}

	@Override
	public void onSuccess(HttpRequest sender) {
		// Do nothing
	}

	@Override
	public void onError(HttpRequest sender) {
		// Do nothing
	}
}
