/*
 * Downloads an image with a blocking GET and decodes the body into a Bitmap. send returns null
 * when offline, and logs and returns null when any step throws. The status code of the response is
 * kept, so isNotFound can be asked after send has finished.
 */
package com.ralnetra.android.hotelfinder.communication;

import android.graphics.Bitmap;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.Network;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyncImageRequest {
	private static final String TAG = SyncImageRequest.class.getSimpleName();
	
	private final String mUrl;
	/**
	 * Stays -1 until a response arrives, so isNotFound is false before send and when no response
	 * was received.
	 */
	private int mResponseCode = -1;
	
	
	public SyncImageRequest(String url) {
		mUrl = url;
	}
	
	
	public Bitmap send() {
		Bitmap image = null;
		
		if (Network.isConnectedToNetwork()) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet getRequest = getRequest(httpClient);
				image = requestImage(httpClient, getRequest);
			} catch (Throwable ex) {
				MelonLog.e(TAG, "Download of image failed: " + mUrl, ex);
			}
		}
		
		return image;
	}
	
	
	public boolean isNotFound() {
		return mResponseCode == HttpStatus.SC_NOT_FOUND;
	}


	private HttpGet getRequest(DefaultHttpClient httpClient) {
		HttpParams param = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(param, Const.HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(param, Const.HTTP_CONNECTION_TIMEOUT);
		return new HttpGet(mUrl);
	}
	
	
	private Bitmap requestImage(DefaultHttpClient httpClient, HttpGet request) throws Throwable {
		HttpResponse response = httpClient.execute(request);
		// The status is recorded before decoding, and the body is decoded whatever the status is.
		// A 404 therefore still sets isNotFound even if decoding then fails.
		mResponseCode = response.getStatusLine().getStatusCode();
		// Reads the body through a buffered entity, so the decoder gets a stream that no longer
		// depends on the live connection.
		BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(response.getEntity());
		InputStream responseStream = bufferedEntity.getContent();
        Bitmap image = MelonBitmapFactory.decodeStream(responseStream);
        responseStream.close();
        return image;
	}
}
