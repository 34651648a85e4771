/*
 * Holds a user record parsed from a JSON response with top-level Profile, Settings, Config and
 * Favorites objects. The string constructor lets Jackson fill a temporary instance and copies its
 * parts across. The getters read through the nested Profile or Config and return a fixed default
 * when that part is absent.
 */
package com.ralnetra.android.hotelfinder.user;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnetra.android.hotelfinder.constants.Const;

import java.util.LinkedList;
import java.util.List;

/**
 * Unknown top-level keys are skipped, so extra fields in the response do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {
	@JsonProperty("Profile")
	private Profile mProfile;
	@JsonProperty("Settings")
	private Settings mSettings;
	@JsonProperty("Config")
	private Config mConfig;
	@JsonProperty("Favorites")
	private List<Integer> mFavorites = new LinkedList<Integer>();

	public UserData() {
	}

	public UserData(final String responseStr) {
		// Field visibility ANY lets Jackson bind the private m-prefixed fields directly, even
		// where there is no setter.
		ObjectMapper objectMapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		try {
			// Jackson cannot fill this instance in place, so it builds a new one and the four
			// parts are copied over.
			UserData tmp = objectMapper.readValue(responseStr, UserData.class);
			mProfile = tmp.mProfile;
			mSettings = tmp.mSettings;
			mFavorites = tmp.mFavorites;
			mConfig = tmp.mConfig;
		} catch (Throwable t) {
			// On a parse failure the object keeps its defaults: Profile, Settings and Config stay
			// null and Favorites stays an empty list, so every getter returns its fallback.
			t.printStackTrace();
		}
	}

	public String getEmail() {
		String email = null;

		if (mProfile != null) {
			email = mProfile.getMail();
		}

		return email;
	}

	public String getName() {
		String name = null;

		if (mProfile != null) {
			name = mProfile.getName();
		}

		return name;
	}

	public String getBirthDate() {
		String birthDate = null;

		if (mProfile != null) {
			birthDate = mProfile.getBirthDate();
		}

		return birthDate;
	}

	/**
	 * Without a Profile this reports Const.SIGN_UP_MALE. With a Profile that lacks the "ge" key,
	 * the primitive field stays at 0.
	 */
	public int getGender() {
		int gender = Const.SIGN_UP_MALE;

		if (mProfile != null) {
			gender = mProfile.getGender();
		}

		return gender;
	}

	public String getImageUrl() {
		String imageUrl = null;

		if (mProfile != null) {
			imageUrl = mProfile.getImageUrl();
		}

		return imageUrl;
	}

	/**
	 * Falls back to Const.DEFAULT_TOTAL_HOTELS only when Config is missing; a Config without "nh"
	 * yields 0.
	 */
	public int getNumberOfHotels() {
		int numberOfHotels = Const.DEFAULT_TOTAL_HOTELS;

		if (mConfig != null) {
			numberOfHotels = mConfig.getNumberOfHotels();
		}

		return numberOfHotels;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Profile {
		@JsonProperty("em")
		private String mMail;
		@JsonProperty("bd")
		private String mBirthDate;
		@JsonProperty("ge")
		private int mGender;
		@JsonProperty("im")
		private String mImageUrl;
		@JsonProperty("nm")
		private String mName;

		public String getMail() {
			return mMail;
		}

		public String getName() {
			return mName;
		}

		public String getBirthDate() {
			return mBirthDate;
		}

		public int getGender() {
			return mGender;
		}

		public String getImageUrl() {
			return mImageUrl;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Settings {
		@JsonProperty("lang")
		private String mLanguage;
		@JsonProperty("curr")
		private String mCurrency;
		@JsonProperty("pr")
		private int mLastSelectedPriceRange;
		@JsonProperty("cr")
		private int mLastSelectedClassRange;
		@JsonProperty("lt")
		private double mLastViewedLatitude;
		@JsonProperty("lg")
		private double mLastViewedLongitude;
		@JsonProperty("zm")
		private double mLastViewedZoom;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Config {
		@JsonProperty("nh")
		private int mNumberOfHotels;

		public int getNumberOfHotels() {
			return mNumberOfHotels;
		}
	}
}
