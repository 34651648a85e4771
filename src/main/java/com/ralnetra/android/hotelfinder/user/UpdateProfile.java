package com.ralnetra.android.hotelfinder.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnetra.android.hotelfinder.communication.SyncPostRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.util.LogInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;

/**
 * Posts the user's profile and parses the reply as an InteractionResponse.
 */
public class UpdateProfile extends SyncPostRequest<InteractionResponse> {
	private final ProfileData mProfile;

	/**
	 * Constructor
	 * 
	 * @param profile the profile data
	 */
	public UpdateProfile(final ProfileData profile) {
		mProfile = profile;
	}

	@Override
	protected HttpEntity generateRequestEntity() throws Throwable {
		final JsonFactory jsonFactory = new JsonFactory();
		// The JSON body is written to a temp file in the app cache directory and then sent as a
		// FileEntity; send() deletes it when the request is done.
		final File data = createBodyFile("temp_update_profile");
		final FileOutputStream outputStream = new FileOutputStream(data);
		try {
			final JsonGenerator generator = jsonFactory.createJsonGenerator(outputStream);
			// Body shape: one root object holding the "info" string and the profile under the
			// "profile" key.
			generator.writeStartObject(); // root object
			generator.writeStringField(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo());
			mProfile.writeToGenerator(generator, ConstRequests.PARAM_PROFILE);
			generator.writeEndObject();
			// Closing flushes the buffered JSON into the file, so it must come before the entity
			// is built.
			generator.close();
		} finally {
			outputStream.close();
		}

		return new FileEntity(data, "application/json");
	}

	@Override
	protected String buildRequestUrl() {
		return ConstRequests.UPDATE_PROFILE_BASE_URL;
	}

	@Override
	protected Class<InteractionResponse> getParsingObjectClass() {
		return InteractionResponse.class;
	}
}
