// Stand-in for Google Play services' PendingResult: holds a result already worked out and hands it to the callback.
package com.google.android.gms.common.api;

public class PendingResult<T> {
	private final T result;

	public PendingResult(T result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<T> callback) {
		callback.onResult(result);
	}
}
