/*
 * Wraps SyncGetRequest in an AsyncTask. The inner request asks this subclass for its URL and
 * response class and runs on a worker thread. success or failure then runs on the main thread,
 * depending on whether the parsed result is null.
 */
package com.ralnetra.android.hotelfinder.communication;

import android.os.AsyncTask;

public abstract class AsyncRequest<T extends BaseResponse> extends AsyncTask<Void, Void, T> {
	private SyncGetRequest<T> syncRequest = new SyncGetRequest<T>() {
	
		@Override
		protected String buildRequestUrl() {
			return AsyncRequest.this.buildRequestUrl();
		}
		
		@Override
		protected Class<T> getParsingObjectClass() {
			return AsyncRequest.this.getParsingObjectClass();
		}
	};


	@Override
	protected final T doInBackground(Void... params) {
		return syncRequest.send();
	}
	
	
	@Override
    protected final void onPostExecute(T result) {
		if (result != null ) {
    		success(result);
    	} else {
    		failure();
    	}
	}


	protected abstract String buildRequestUrl();
	protected abstract Class<T> getParsingObjectClass();
	protected abstract void success(T responseObject);
	protected abstract void failure();
}
