/*
 * Asynchronous handshake that identifies the device to the server. On success it copies the
 * returned profile into the Globals fields. It takes the server's token only while the app still
 * holds its preset invalid token. A failed request changes nothing.
 */
package com.ralnetra.android.hotelfinder.user;

import android.net.Uri;

import com.ralnetra.android.hotelfinder.communication.AsyncRequest;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.util.LogInfo;

public class InitiateConnection extends AsyncRequest<ConnectionData> {

    @Override
    protected String buildRequestUrl() {

        // Sends the device id and the current device info as encoded query parameters. No token or
        // credentials are sent.
        return Uri.parse(ConstRequests.INITIATE_CONNECTION_BASE_URL).buildUpon()
                  .appendQueryParameter(ConstRequests.PARAM_IDENTIFICATOR, UserPreferences.getDeviceId())
                  .appendQueryParameter(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo())
                  .build().toString();
    }

    @Override
    protected Class<ConnectionData> getParsingObjectClass() {

        return ConnectionData.class;
    }

    @Override
    protected void success(ConnectionData result) {

        // Overwrites every profile global, including with null when the reply has no such value.
        Globals.totalHotels = result.getNumberOfHotels();
        Globals.userName = result.getName();
        Globals.userBirthdate = result.getBirthDate();
        Globals.userEmail = result.getEmail();
        Globals.userImageUrl = result.getImageUrl();
        Globals.userGender = result.getGender();

        // Only take the server token while the preset token is still in use
        if (Globals.userToken.equals(Const.DEFAULT_INVALID_TOKEN))
            Globals.userToken = result.getToken();
    }

    @Override
    protected void failure() {
    }
}
