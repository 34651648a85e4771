package com.ralnetra.android.hotelfinder.user;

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

        this(null, null, accessToken, provider);
    }

    public JSONObject toJson() throws JSONException {

        JSONObject res = new JSONObject();
        res.put("Email", mEmail);
        res.put("Password", mPassword);
        res.put("IsPersistant", false);
        res.put("Token", mAccessToken);
        res.put("Provider", mProvider);
        res.put("AnonymousUserIdentifier", UserPreferences.getDeviceId());

        return res;
    }
}
