package com.ralnetra.android.hotelfinder.communication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are ignored, so subclasses declare only the fields they read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {
	@JsonProperty("Deprecated")
	private boolean mIsdeprecated;
	
	@JsonProperty("message")
	private String mMessage;

	
	/**
	 * Returns true if application version is deprecated.
	 * Otherwise returns false.
	 */
	public boolean isDeprecated() {
		return mIsdeprecated;
	}
	
	
	/**
	 * Returns true if user's token is expired.
	 * Otherwise returns false.
	 */
	public boolean isTokenExpired() {
		// A missing message counts as not expired.
		return mMessage!=null && mMessage.equals("token_expired");
	}
}
