package com.ralnetra.android.hotelfinder.communication;

import com.ralnetra.android.hotelfinder.globals.Globals;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * POST to buildRequestUrl() with the body from generateRequestEntity(). The body is built afresh
 * for every request, so the retry after a token refresh carries the new token.
 */
public abstract class SyncPostRequest<T extends BaseResponse> extends SyncRequest<T> {
	
	
	protected abstract HttpEntity generateRequestEntity() throws Throwable;
	
	// The body file of the latest attempt, if the body is sent from a file; deleted when send()
	// returns.
	private File mBodyFile;
	
	
	@Override
	public T send() {
		try {
			return super.send();
		} finally {
			if (mBodyFile != null)
				mBodyFile.delete();
		}
	}
	
	
	/**
	 * A temporary file in the cache directory for this attempt's body. A retry with a new token
	 * builds a new body, so the earlier attempt's file is deleted here.
	 */
	protected File createBodyFile(String prefix) throws IOException {
		if (mBodyFile != null)
			mBodyFile.delete();
		mBodyFile = File.createTempFile(prefix, ".txt", Globals.context.getCacheDir());
		return mBodyFile;
	}
	
	
	@Override
	protected HttpUriRequest prepareHttpRequest() throws Throwable {
		String url = buildRequestUrl();
		HttpPost postRequest = new HttpPost(url);
		postRequest.setEntity(generateRequestEntity());
		return postRequest;
	}
}
