/*
 * Holds one user submission, either a rating with a comment or a photo with a file name, keyed by
 * an id. Review publishing reads it through toJSONObject and photo upload through
 * writeToGenerator; each writes the id plus only the fields of its own kind. Fields a kind does
 * not use are null, and the photo kind has a NaN rating.
 */
package com.ralnetra.android.hotelfinder.publish;

import android.util.Base64;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;

import org.json.JSONObject;

public class UsersRecord {
    private final int mId;
    private final double mRating;
    private final String mComment;
    private final String mFileName;
    private final byte[] mPhoto;

    public int getId() {
        return mId;
    }

    public UsersRecord(int id, double rating, String comment) {
        mId = id;
        mRating = rating;
        mComment = comment;
        mFileName = null;
        mPhoto = null;
    }

    public UsersRecord(int id, String fileName, byte[] photo) {
        mId = id;
        mRating = Double.NaN;
        mComment = null;
        mFileName = fileName;
        mPhoto = photo;
    }

    JSONObject toJSONObject() throws Throwable {
        JSONObject json = new JSONObject();
        json.put(ConstRequests.PARAM_ID_CAPITAL, mId);
        json.put(ConstRequests.PARAM_RATING, mRating);
        json.put(ConstRequests.PARAM_REVIEW, mComment);

        return json;
    }

    // writes the record as an escaped JSON string value following an already opened object
    void writeToGenerator(JsonGenerator generator, String paramName) throws Throwable {
        // With paramName p, id 5 and file a.jpg the raw text is
        // ,"p":"{\"K\":5,\"N\":\"a.jpg\",\"F\":\"...\"}", where K, N and F are the key constants,
        // written unescaped. NO_WRAP Base64 has no line breaks and only characters that need no
        // JSON escaping.
        generator.writeRaw(",\"");
        generator.writeRaw(paramName);
        generator.writeRaw("\":\"{\\\"");
        generator.writeRaw(ConstRequests.PARAM_ID_CAPITAL);
        generator.writeRaw("\\\":");
        generator.writeRaw(String.valueOf(mId));
        generator.writeRaw(",\\\"");
        generator.writeRaw(ConstRequests.PARAM_FILE_NAME);
        generator.writeRaw("\\\":\\\"");
        generator.writeRaw(quoteNested(mFileName));
        generator.writeRaw("\\\",\\\"");
        generator.writeRaw(ConstRequests.PARAM_FILE);
        generator.writeRaw("\\\":\\\"");
        generator.writeRaw(Base64.encodeToString(mPhoto, Base64.NO_WRAP));
        generator.writeRaw("\\\"}\"");
    }

    // quotes a value for the inner JSON object and again for the enclosing JSON string
    private static String quoteNested(String value) {
        JsonStringEncoder encoder = JsonStringEncoder.getInstance();
        // Example: a"b becomes a\"b after the first pass and a\\\"b after the second.
        return new String(encoder.quoteAsString(new String(encoder.quoteAsString(value))));
    }

    @Override
    public String toString() {
        return "{Id:" + mId + "}";
    }
}
