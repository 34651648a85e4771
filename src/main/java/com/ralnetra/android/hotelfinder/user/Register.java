/*
 * Synchronous POST that registers a new account. It streams a JSON body into a temporary file and
 * sends that file as the request entity. The body holds culture and device info written as normal
 * fields, followed by the profile that ProfileData writes by hand. The reply is parsed into an
 * InteractionResponse.
 */
package com.ralnetra.android.hotelfinder.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnetra.android.hotelfinder.communication.SyncPostRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.util.LogInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;

public class Register extends SyncPostRequest<InteractionResponse> {

    private final ProfileData mProfile;

    public Register(ProfileData profile) {

        mProfile = profile;
    }

    @Override
    protected HttpEntity generateRequestEntity() throws Throwable {

        JsonFactory jasonFactory = new JsonFactory();
        // Writes the body to a file rather than to memory, so a large Base64 photo is never held
        // as one string.
        File tempFile = createBodyFile("temp_register");
        FileOutputStream outputStream = new FileOutputStream(tempFile);
        try {
            JsonGenerator jgen = jasonFactory.createJsonGenerator(outputStream);

            jgen.writeStartObject();
            // These two fields must come before writeToGenerator, because its raw output begins
            // with a separating comma.
            jgen.writeStringField(ConstRequests.PARAM_CULTURE, UserPreferences.getLocale());
            jgen.writeStringField(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo());
            mProfile.writeToGenerator(jgen, ConstRequests.PARAM_PROFILE);
            jgen.writeEndObject();
            // Closing the generator flushes its buffered bytes. The finally block closes the
            // stream even if writing throws, and in that case the file is left incomplete.
            jgen.close();
        } finally {
            outputStream.close();
        }

        // The file is sent as the body, with the application/json content type.
        return new FileEntity(tempFile, "application/json");
    }

    @Override
    protected String buildRequestUrl() {

        return ConstRequests.REGISTER_BASE_URL;
    }

    @Override
    protected Class<InteractionResponse> getParsingObjectClass() {

        return InteractionResponse.class;
    }
}
