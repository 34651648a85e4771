/*
 * Holds the profile fields for registration and writes them into a JsonGenerator that is already
 * open. Everything goes out through writeRaw, so the generator neither quotes nor escapes any of
 * it. The code builds one string field by hand, and that field's value is itself a JSON object.
 * Name and photo are optional.
 */
package com.ralnetra.android.hotelfinder.user;

import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;

import java.util.Random;

public class ProfileData {

    private final String mEmail;
    private final String mName;
    private final int mGender;
    private final String mBirthdate;
    private final byte[] mPhoto;

    public ProfileData(String email, String name, int gender, String birthdate, byte[] photo) {

        mEmail = email;
        mName = name;
        mGender = gender;
        mBirthdate = birthdate;
        mPhoto = photo;
    }

    // The profile object is sent as an escaped JSON string value; the user's texts are escaped
    // twice, e.g. a"b becomes a\\\"b.
    void writeToGenerator(JsonGenerator generator, String paramName) throws Throwable {

        // Starts with a comma because writeRaw bypasses the generator's separator handling. The
        // caller must already have written at least one field of the enclosing object.
        generator.writeRaw(",\"");
        generator.writeRaw(paramName);
        generator.writeRaw("\":\"{\\\"");
        generator.writeRaw(ConstRequests.PARAM_EMAIL);
        generator.writeRaw("\\\":\\\"");
        generator.writeRaw(quoteNested(mEmail));
        generator.writeRaw("\\\",\\\"");
        generator.writeRaw(ConstRequests.PARAM_GENDER);
        generator.writeRaw("\\\":");
        generator.writeRaw(String.valueOf(mGender));
        generator.writeRaw(",\\\"");
        generator.writeRaw(ConstRequests.PARAM_BIRTHDATE);
        generator.writeRaw("\\\":\\\"");
        generator.writeRaw(quoteNested(mBirthdate));
        generator.writeRaw("\\\",\\\"");
        generator.writeRaw(ConstRequests.PARAM_IDENTIFIER);
        generator.writeRaw("\\\":\\\"");
        generator.writeRaw(UserPreferences.getDeviceId());
        generator.writeRaw("\\\"");
        // A null or empty name leaves the name key out entirely.
        if (!TextUtils.isEmpty(mName)) {
            generator.writeRaw(",\\\"");
            generator.writeRaw(ConstRequests.PARAM_NAME);
            generator.writeRaw("\\\":\\\"");
            generator.writeRaw(quoteNested(mName));
            generator.writeRaw("\\\"");
        }
        // NO_WRAP keeps the Base64 text on one line, because line breaks inside the JSON string
        // would make it invalid.
        if (mPhoto != null) {
            generator.writeRaw(",\\\"");
            generator.writeRaw(ConstRequests.PARAM_FILE_NAME);
            generator.writeRaw("\\\":\\\"");
            generator.writeRaw(generateRandomDiscardableImageName());
            generator.writeRaw("\\\",\\\"");
            generator.writeRaw(ConstRequests.PARAM_FILE);
            generator.writeRaw("\\\":\\\"");
            generator.writeRaw(Base64.encodeToString(mPhoto, Base64.NO_WRAP));
            generator.writeRaw("\\\"");
        }
        // Closes the inner object, then the outer string value. The caller then closes the
        // enclosing object.
        generator.writeRaw("}\"");
    }

    // quotes a value for the inner JSON object and again for the enclosing JSON string
    private static String quoteNested(String value) {
        JsonStringEncoder encoder = JsonStringEncoder.getInstance();
        // Escapes twice: the first pass fits the value into the inner object, and the second pass
        // escapes that result again for the outer string.
        return new String(encoder.quoteAsString(new String(encoder.quoteAsString(value))));
    }

    private static String generateRandomDiscardableImageName() {

        // The random int can be negative, which gives names such as 12345_-678.jpg. Two calls in
        // the same millisecond differ only in that number.
        return System.currentTimeMillis() + "_" + (new Random()).nextInt() + ".jpg";
    }
}
