/*
 * Holds a publishing service reply: a success flag, a response text and a token, filled by Jackson
 * from Success, Response and Token with other keys ignored.
 */
package com.ralnetra.android.hotelfinder.publish;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InteractionResponse extends BaseResponse {
    /**
     * A primitive, so a reply without Success reads as unsuccessful.
     */
    @JsonProperty("Success")
    private boolean mSuccess;

    @JsonProperty("Response")
    private String mResponse;

    @JsonProperty("Token")
    private String mToken;

    public boolean isSuccessful() {
        return mSuccess;
    }

    public String getResponse() {
        return mResponse;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "{Success:" + mSuccess + ",Response:" + mResponse + ",Token:" + mToken + "}";
    }

}
