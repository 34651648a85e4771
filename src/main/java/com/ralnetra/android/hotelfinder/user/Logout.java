/*
 * Synchronous GET that ends the session for this device. Only the device id and the device info go
 * in the query, and the reply is parsed into an InteractionResponse.
 */
package com.ralnetra.android.hotelfinder.user;

import android.net.Uri;

import com.ralnetra.android.hotelfinder.communication.SyncGetRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.util.LogInfo;

public class Logout extends SyncGetRequest<InteractionResponse> {

    @Override
    protected String buildRequestUrl() {

        return Uri.parse(ConstRequests.LOGOUT_BASE_URL).buildUpon()
                  .appendQueryParameter(ConstRequests.PARAM_IDENTIFICATOR, UserPreferences.getDeviceId())
                  .appendQueryParameter(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo())
                  .build().toString();
    }

    @Override
    protected Class<InteractionResponse> getParsingObjectClass() {

        return InteractionResponse.class;
    }
}
