/*
 * Runs a blocking HTTP request and maps the JSON reply with Jackson into the response class the
 * subclass names. send checks connectivity, doSend builds a client with timeouts plus the
 * subclass's request, and execute retries transport failures before parsing. A token-expired reply
 * triggers one token refresh and one resend. A deprecated reply becomes null and posts a single
 * dialog to the main thread. Any thrown error is logged and reported in a dialog, and send returns
 * null.
 */
package com.ralnetra.android.hotelfinder.communication;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.user.RequestToken;
import com.ralnetra.android.hotelfinder.util.DialogBuilder;
import com.ralnetra.android.hotelfinder.util.Network;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

abstract class SyncRequest<T extends BaseResponse> {
	private static final String TAG = "SYNC_REQUEST";
	
	/**
	 * Shared by every request and thread. It is set when the deprecation dialog is posted, so only
	 * one is queued, and cleared when its button is tapped.
	 */
	private static boolean mDeprecatedShown = false;
	
	
	/**
	 * Returns null without a dialog when offline. Null also follows a deprecated reply, a failed
	 * token refresh or any thrown error. The resend's reply is not checked for expiry again.
	 */
	public T send() {
		T responseObject = null;
		if (Network.isConnectedToNetwork()) {
			try {
				responseObject = doSend();
				if (responseObject!=null && responseObject.isTokenExpired()) {
					responseObject = processWithNewToken();
				}
			} catch (Throwable ex) {
				processRequestError(ex);
			}
		}
		
		return responseObject;
	}
	
	
	protected abstract Class<T> getParsingObjectClass();
	protected abstract HttpUriRequest prepareHttpRequest() throws Throwable;
	protected abstract String buildRequestUrl();
	
	
	protected T processResponseStream(InputStream responseStream) throws Throwable {
		ObjectMapper objectMapper = new ObjectMapper();
		// Field visibility ANY lets Jackson fill private fields, such as those of BaseResponse,
		// without setters.
		objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		T responseObject = objectMapper.readValue(responseStream, getParsingObjectClass());
		
		// A deprecated reply becomes null, so callers take their failure path whatever else the
		// reply holds.
		if (responseObject.isDeprecated()) {
			if (!mDeprecatedShown) {
				mDeprecatedShown = true;
				showDeprecatedDialog();
			}
			responseObject = null;
		}
		
		return responseObject;
	}
	
	
	protected T processWithNewToken() throws Throwable {
		MelonLog.i(TAG, "processWithNewToken");
		
		T responseObject = null;
		
		RequestToken tokenRequest = new RequestToken();
		InteractionResponse tokenResponse = tokenRequest.send();
		
		if (tokenResponse != null) {
			String token = tokenResponse.getToken();
			MelonLog.i(TAG, "New token: " + token);
			
			// The token is stored before doSend, which builds a new request rather than reusing
			// the old one. A null or empty token leaves the result null.
			if (!TextUtils.isEmpty(token)) {
				Globals.userToken = token;
				responseObject = doSend();
			}
		}
		
		return responseObject;
	}


	private T doSend() throws Throwable {
		HttpClient httpClient = prepareHttpClient();
		HttpUriRequest request = prepareHttpRequest();
	
		return execute(httpClient, request);
	}
	
	
	private T execute(HttpClient httpClient, HttpUriRequest request) throws Throwable {
		HttpResponse response = null;
		IOException failure = null;
		// At most 3 attempts. Only socket errors and connect timeouts are retried; any other
		// exception leaves at once, and so does the last retried one after the third attempt.
		for (int i = 0; i < 3; i++) {
			try {
				response = httpClient.execute(request);
				break;	
			} catch (SocketException ex) {
				MelonLog.i(TAG, "SocketException: " + ex.getMessage());
				failure = ex;
			} catch (SocketTimeoutException ex) {
				MelonLog.i(TAG, "SocketTimeoutException: " + ex.getMessage());
				failure = ex;
			} catch (ConnectTimeoutException ex) {
				MelonLog.i(TAG, "ConnectTimeoutException: " + ex.getMessage());
				failure = ex;
			}
		}
		// response is null only when all three attempts hit a retried exception. In that case
		// failure holds the last one.
		if (response == null) {
			throw failure;
		}
		InputStream responseStream = response.getEntity().getContent();
		T responseObject;
		try {
			responseObject = processResponseStream(responseStream);
		} finally {
	        responseStream.close();
		}
        return responseObject;
	}
	
	
	private HttpClient prepareHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpParams param = httpClient.getParams();
		// Both the connect and read timeouts are 30000 ms. Running out of time raises one of the
		// exceptions that execute retries.
		HttpConnectionParams.setConnectionTimeout(param, Const.HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(param, Const.HTTP_CONNECTION_TIMEOUT);
		
		return httpClient;
	}


	private static void showDeprecatedDialog() {
		// Runs on the worker thread, so the dialog is posted to the main thread. Nothing is posted
		// while the main activity is finishing.
		if (!ActivityMain.getInstance().isFinishing()) {
			DeprecatedNotifier deprecatedNotifier = new DeprecatedNotifier();
			Const.MAIN_HANDLER.post(deprecatedNotifier);
		}
	}


	private void processRequestError(Throwable ex) {
		MelonLog.e(TAG, "Download failed: " + ex.getMessage(), ex);
		
		// Connectivity is checked again to choose between the network error dialog and the
		// internal error dialog.
		if (!Network.isConnectedToNetwork()) {
			Network.displayNetworkErrorDialog();
		} else {
			Const.MAIN_HANDLER.post(new Runnable() {
				
				@Override
				public void run() {
					DialogBuilder.showDialog(R.string.iternal_error, R.string.ok, null, null, true);
				}
			});
		}
	}
	
	
	private static class DeprecatedNotifier implements Runnable {
		@Override
		public void run() {
			DialogInterface.OnClickListener listener = createOnClickListener();
			DialogBuilder.showDialog(R.string.deprecated_message, R.string.deprecated_message_button_label, listener, null, false);
		}
		

		private DialogInterface.OnClickListener createOnClickListener() {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDeprecatedShown = false;
					// Opens the APP_MARKET_URL listing through the app-wide context.
					Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(Const.APP_MARKET_URL));
					try {
					    Globals.context.startActivity(browse);
					} catch (ActivityNotFoundException e) {
						// No app store is installed: the tap opens nothing.
					}
				}
			};
		}
	}
}
