package com.ralnetra.android.hotelfinder.logger;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.util.LogInfo;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Reports errors to the backend's error log. The report is sent on a thread of its own; nothing
 * here throws or shows a dialog, and a report that fails is only written to the local log. It
 * does not go through SyncRequest, which shows dialogs on failure.
 */
public final class RemoteLogger {
	private static final String TAG = "REMOTE_LOGGER";
	
	
	/**
	 * Reports that a path the code should never reach was reached, with the caller's stack.
	 */
	public static void abnormal() {
		log(new Throwable(), null, "unexpected path");
	}
	
	
	/**
	 * Either exception may be null; a null customData leaves its key out of the report.
	 */
	public static void log(final Throwable exception, final Throwable innerException, final String customData) {
		try {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					send(exception, innerException, customData);
				}
			}).start();
		} catch (Throwable t) {
			MelonLog.e(TAG, "Error report not started: " + t.getMessage(), t);
		}
	}
	
	
	private static void send(Throwable exception, Throwable innerException, String customData) {
		try {
			JSONObject json = new JSONObject();
			json.put(ConstRequests.PARAM_EXCEPTION, StringUtils.getStackTrace(exception));
			json.put(ConstRequests.PARAM_INNER_EXCEPTION, StringUtils.getStackTrace(innerException));
			json.put(ConstRequests.PARAM_CUSTOM_DATA, customData);
			json.put(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo());
			
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			entity.setContentType("application/json");
			HttpPost post = new HttpPost(ConstRequests.LOG_ERROR_BASE_URL);
			post.setEntity(entity);
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams param = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(param, Const.HTTP_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(param, Const.HTTP_CONNECTION_TIMEOUT);
			try {
				HttpResponse response = httpClient.execute(post);
				MelonLog.i(TAG, "Error reported: " + response.getStatusLine().getStatusCode());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Throwable t) {
			MelonLog.e(TAG, "Error report failed: " + t.getMessage(), t);
		}
	}
}
