/*
 * Holds the current user's own review as read from the "us" key: an id, the review text and a
 * rating. HotelCommunityInformationData updates it through the setters, or builds one with the
 * local constructor when the response had none.
 */
package com.ralnetra.android.hotelfinder.map.community;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCommunityReviewData {

    @JsonProperty(value = "id")
    private int    mId;
    @JsonProperty(value = "rw")
    private String mReviewText;
    @JsonProperty(value = "rt")
    private double mRating;

    /**
     * Jackson needs a no-argument constructor and then fills the annotated fields.
     */
    public UserCommunityReviewData() {
        // Blank constructor for jackson parser
    }

    /**
     * Sets the id to -1. This is the same value given to the matching locally built
     * CommunityReviewData, so later id lookups pair the two.
     */
    public UserCommunityReviewData(final double rating, final String review) {
        mId = -1;
        mRating = rating;
        mReviewText = review;
    }

    public int getId() {
        return mId;
    }

    public String getReviewText() {
        return mReviewText;
    }

    public void setReviewText(final String reviewText) {
        mReviewText = reviewText;
    }

    public double getRating() {
        return mRating;
    }

    public void setRating(final double rating) {
        mRating = rating;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{Id:").append(mId).append(",Review text:").append(mReviewText).append(",Rating:").append(mRating).append('}');

        return builder.toString();
    }
}
