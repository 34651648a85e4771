/*
 * Sends one photo record with its type to the image upload URL and expects an InteractionResponse.
 * The body is one JSON object that a Jackson generator streams into a file, so the finished body
 * sits in that file rather than in a String, and the file becomes the request entity.
 */
package com.ralnetra.android.hotelfinder.publish;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnetra.android.hotelfinder.communication.SyncPostRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.util.LogInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;

/**
 * Uploads one photo record. The JSON body is written to a temporary file in the cache directory
 * and sent from there as application/json; the file is deleted when send() returns.
 */
public class UploadImage extends SyncPostRequest<InteractionResponse> {
    private final int mType;
    private final UsersRecord mRecord;

    public UploadImage(int type, UsersRecord record) {
        mType = type;
        mRecord = record;
    }

    @Override
    protected String buildRequestUrl() {
        return ConstRequests.UPLOAD_IMAGE_BASE_URL;
    }

    @Override
    protected Class<InteractionResponse> getParsingObjectClass() {
        return InteractionResponse.class;
    }

    @Override
    protected HttpEntity generateRequestEntity() throws Throwable {
        JsonFactory factory = new JsonFactory();

        File outputFile = createBodyFile("temp_upload");
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        try {
            JsonGenerator generator = factory.createJsonGenerator(outputStream);

            // Order matters: the record writes its own leading comma as raw text, which the
            // generator does not track, so it must follow at least one field inside the open
            // object and come before writeEndObject.
            generator.writeStartObject();
            {
                generator.writeNumberField(ConstRequests.PARAM_TYPE, mType);
                generator.writeStringField(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo());
                mRecord.writeToGenerator(generator, ConstRequests.PARAM_RECORD);
            }
            generator.writeEndObject();
            // Closing the generator flushes its buffered output to the stream; the finally block
            // closes the stream even when writing throws.
            generator.close();
        } finally {
            outputStream.close();
        }

        return new FileEntity(outputFile, "application/json");
    }

    @Override
    public String toString() {
        return "{Type:" + mType + ";Record:" + mRecord + "}";
    }
}
