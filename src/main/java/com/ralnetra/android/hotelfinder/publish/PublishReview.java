/*
 * Posts a batch of rating and comment records as one JSON body to the publish URL and expects an
 * InteractionResponse back. The body holds the request type, the records and the info JSON from
 * LogInfo, encoded as UTF-8.
 */
package com.ralnetra.android.hotelfinder.publish;

import com.ralnetra.android.hotelfinder.communication.SyncPostRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.util.LogInfo;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PublishReview extends SyncPostRequest<InteractionResponse> {
    private final int mType;
    private final List<UsersRecord> mRecords;

    public PublishReview(int type, List<UsersRecord> records) {
        mType = type;
        mRecords = records;
    }

    @Override
    protected String buildRequestUrl() {
        return ConstRequests.PUBLISH_BASE_URL;
    }

    @Override
    protected Class<InteractionResponse> getParsingObjectClass() {
        return InteractionResponse.class;
    }

    @Override
    protected HttpEntity generateRequestEntity() throws Throwable {
        JSONObject json = new JSONObject();
        json.put(ConstRequests.PARAM_TYPE, mType);
        // the service expects the records as a JSON string, not as a nested array
        json.put(ConstRequests.PARAM_RECORDS, String.valueOf(getUsersRecordsAsJSONArray()));
        json.put(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo());

        String contents = json.toString();
        return new StringEntity(contents, "UTF-8");
    }

    /**
     * Converts records in list order with UsersRecord.toJSONObject, which writes id, rating and
     * comment only, so file name and photo are not sent here; an empty list gives "[]".
     */
    private JSONArray getUsersRecordsAsJSONArray() throws Throwable {
        JSONArray array = new JSONArray();
        for (UsersRecord record : mRecords) {
            array.put(record.toJSONObject());
        }
        return array;
    }
}
