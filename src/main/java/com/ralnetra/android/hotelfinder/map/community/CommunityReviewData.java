/*
 * Holds one entry in a review list, either parsed by Jackson from the JSON keys below or built
 * locally for the current user. The local constructor and updateUserReview both stamp the current
 * UTC time and resolve a display name from Globals. equals compares ids only.
 */
package com.ralnetra.android.hotelfinder.map.community;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityReviewData {

    @JsonProperty(value = "id")
    private int    mId;
    @JsonProperty(value = "us")
    private String mUsername;
    @JsonProperty(value = "dt")
    private String mPostTimestamp;
    @JsonProperty(value = "rw")
    private String mReview;
    @JsonProperty(value = "rt")
    private double mRating;

    /**
     * Jackson needs a no-argument constructor and then fills the annotated fields.
     */
    public CommunityReviewData() {
        // Blank constructor for jackson parser
    }

    /**
     * Sets the id to -1. Because equals compares only ids, any two reviews built this way are
     * equal to each other.
     */
    public CommunityReviewData(final double rating, final String review) {
        mId = -1;
        mRating = rating;
        mReview = review;
        mPostTimestamp = StringUtils.getPostCurrentTimestampAtUTC();
        mUsername = getCurrentUsername();
    }

    public int getId() {
        return mId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPostTimestamp() {
        return mPostTimestamp;
    }

    public String getReview() {
        return mReview;
    }

    public double getRating() {
        return mRating;
    }

    /**
     * Replaces the text and rating and also refreshes the timestamp and username. An edited review
     * shows the edit time and the current user's name.
     */
    public void updateUserReview(final String review, final double rating) {
        mReview = review;
        mRating = rating;
        mPostTimestamp = StringUtils.getPostCurrentTimestampAtUTC();
        mUsername = getCurrentUsername();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{Id:").append(mId).append(",Username:").append(mUsername).append(",Posted at:").append(mPostTimestamp).append(",Review:")
            .append(mReview).append(",Rating:").append(mRating).append('}');

        return builder.toString();
    }

    @Override
    public boolean equals(final Object other) {
        boolean equal = false;

        // Only the id decides equality. Username, text, rating and timestamp are ignored.
        if (other instanceof CommunityReviewData) {

            final CommunityReviewData otherReview = (CommunityReviewData) other;
            equal = (mId == otherReview.mId);
        }
        return equal;
    }


    private String getCurrentUsername() {

        String username = Globals.userName;
        if (TextUtils.isEmpty(username)) {

            username = Globals.userEmail;
            if (TextUtils.isEmpty(username)) {

                username = Const.DEFAULT_USERNAME;
            }
        }
        return username;
    }
}
