/*
 * Runs SyncImageRequest on a worker thread, then calls the listener on the main thread. A non-null
 * bitmap means finished and null means failed, and both callbacks get the URL.
 */
package com.ralnetra.android.hotelfinder.communication;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class AsyncImageRequest extends AsyncTask<Void, Void, Bitmap> {
	private final String mUrl;
	private final ImageRequestListener mListener;
		
	
	public AsyncImageRequest(String url, ImageRequestListener listener) {
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return new SyncImageRequest(mUrl).send();
	}
	
	@Override
    protected void onPostExecute(Bitmap result) {
		if (result != null) {
			mListener.imageDownloadFinished(result, mUrl);
		} else {
			mListener.imageDownloadFailed(mUrl);
		}
	}
}
