/*
 * Synchronous POST that signs the user in. The body is a JSON object built from
 * LoginInformationData plus device info, and the reply is parsed into an InteractionResponse.
 */
package com.ralnetra.android.hotelfinder.user;

import com.ralnetra.android.hotelfinder.communication.SyncPostRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.util.LogInfo;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Login extends SyncPostRequest<InteractionResponse> {
    
	private final LoginInformationData mLoginInformation;

    public Login(LoginInformationData loginInformation) {

        mLoginInformation = loginInformation;
    }

    @Override
    protected HttpEntity generateRequestEntity() throws Throwable {

        // The login data goes in as a JSON string, not a nested object. The body therefore looks
        // like {"<login key>":"{\"...\":...}","<info key>":...}, and the server has to parse the
        // inner text again.
        JSONObject res = new JSONObject();

        res.put(ConstRequests.PARAM_LOG_INFO,
                mLoginInformation.toJson()
                                 .toString());
        res.put(ConstRequests.PARAM_INFO,
                LogInfo.generateJSONInfo());

        String body = res.toString();
        // Sets UTF-8 explicitly, so non-ASCII characters in emails or passwords are encoded as
        // UTF-8.
        return new StringEntity(body, "UTF-8");
    }

    @Override
    protected String buildRequestUrl() {

        return ConstRequests.LOGIN_BASE_URL;
    }

    @Override
    protected Class<InteractionResponse> getParsingObjectClass() {

        return InteractionResponse.class;
    }
}
