/*
 * Makes SyncRequest send a GET to the URL the subclass builds, rebuilt on each doSend, including
 * the resend after a token refresh.
 */
package com.ralnetra.android.hotelfinder.communication;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class SyncGetRequest<T extends BaseResponse> extends SyncRequest<T> {
	
	
	@Override
	protected HttpUriRequest prepareHttpRequest() throws Throwable {
		String url = buildRequestUrl();
		return new HttpGet(url);
	}
}
