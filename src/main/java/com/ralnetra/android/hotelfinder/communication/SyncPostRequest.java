package com.ralnetra.android.hotelfinder.communication;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * POST to buildRequestUrl() with the body from generateRequestEntity(). The body is built afresh
 * for every request, so the retry after a token refresh carries the new token.
 */
public abstract class SyncPostRequest<T extends BaseResponse> extends SyncRequest<T> {
	
	
	protected abstract HttpEntity generateRequestEntity() throws Throwable;
	
	
	@Override
	protected HttpUriRequest prepareHttpRequest() throws Throwable {
		String url = buildRequestUrl();
		HttpPost postRequest = new HttpPost(url);
		postRequest.setEntity(generateRequestEntity());
		return postRequest;
	}
}
