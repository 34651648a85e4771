/*
 * Parsed reply of the connection handshake: a session token, a success flag and the user's profile
 * in a nested Response object. The getters expose the profile fields without exposing the nested
 * object itself.
 */
package com.ralnetra.android.hotelfinder.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectionData extends BaseResponse {
    @JsonProperty("Response")
    private UserData mUserData;
    @JsonProperty("Token")
    private String mToken;
    @JsonProperty("Success")
    private boolean mSuccess;

    public String getToken() {

        return mToken;
    }

    /**
     * Each profile getter goes through mUserData, so each throws NullPointerException if the reply
     * had no Response key.
     */
    public String getName() {

        return mUserData.getName();
    }

    public String getEmail() {

        return mUserData.getEmail();
    }

    public String getImageUrl() {

        return mUserData.getImageUrl();
    }

    public String getBirthDate() {

        return mUserData.getBirthDate();
    }

    public int getGender() {

        return mUserData.getGender();
    }

    public int getNumberOfHotels() {

        return mUserData.getNumberOfHotels();
    }
}
