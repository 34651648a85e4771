/*
 * Carries the credentials for one login attempt, either email and password or a provider access
 * token, and turns them into the JSON object that Login embeds. The device id is added at
 * serialisation time, not at construction.
 */
package com.ralnetra.android.hotelfinder.user;

import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInformationData {

    private final String mEmail;
    private final String mPassword;
    private final String mAccessToken;
    private final int mProvider;

    public LoginInformationData(String email, String password, String accessToken, int provider) {

        mEmail = email;
        mPassword = password;
        mAccessToken = accessToken;
        mProvider = provider;
    }

    public LoginInformationData(String accessToken, int provider) {

        // Token-only login: email and password are null. org.json's put removes a key whose value
        // is null, so these keys are left out of the JSON.
        this(null, null, accessToken, provider);
    }

    public JSONObject toJson() throws JSONException {

        JSONObject res = new JSONObject();
        res.put(ConstRequests.PARAM_EMAIL, mEmail);
        res.put(ConstRequests.PARAM_PASSWORD, mPassword);
        // The persistence flag is always sent as false, whatever the caller wants.
        res.put(ConstRequests.PARAM_IS_PERSISTANT, false);
        res.put(ConstRequests.PARAM_TOKEN, mAccessToken);
        res.put(ConstRequests.PARAM_PROVIDER, mProvider);
        res.put(ConstRequests.PARAM_IDENTIFIER, UserPreferences.getDeviceId());

        return res;
    }
}
