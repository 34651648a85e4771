/*
 * Synchronous GET that asks the server to start password recovery for an email address. The
 * request carries the user's locale along with it, and the reply is parsed into an
 * InteractionResponse.
 */
package com.ralnetra.android.hotelfinder.user;

import android.net.Uri;

import com.ralnetra.android.hotelfinder.communication.SyncGetRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.util.LogInfo;

public class PasswordRecovery extends SyncGetRequest<InteractionResponse> {

    private String mEmail;

    public PasswordRecovery(String email) {

        mEmail = email;
    }

    @Override
    protected String buildRequestUrl() {

        // The email is percent-encoded by Uri.Builder, so characters such as + survive. The
        // culture parameter comes from UserPreferences, not from the caller.
        return Uri.parse(ConstRequests.FORGOT_PASSWORD_BASE_URL).buildUpon()
                  .appendQueryParameter(ConstRequests.PARAM_EMAIL_LOWER, mEmail)
                  .appendQueryParameter(ConstRequests.PARAM_CULTURE, UserPreferences.getLocale())
                  .appendQueryParameter(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo())
                  .build().toString();
    }

    @Override
    protected Class<InteractionResponse> getParsingObjectClass() {

        return InteractionResponse.class;
    }
}
