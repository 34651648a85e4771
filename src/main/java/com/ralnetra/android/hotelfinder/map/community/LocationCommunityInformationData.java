/*
 * Holds community information for a location. It has the same fields as the hotel response plus a
 * summary under "sm", and ignores unknown JSON keys. RequestLocationCommunityInformation parses
 * its response into this class, which is why it is package-private.
 */
package com.ralnetra.android.hotelfinder.map.community;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class LocationCommunityInformationData extends HotelCommunityInformationData {

    @JsonProperty(value = "sm")
    private String mSummary;

    /**
     * Replaces the base version, which always returns null, with the parsed summary. The summary
     * stays null when "sm" is absent.
     */
    @Override
    public String getSummary() {
        return mSummary;
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        builder.append("{Id:").append(mId)
            .append(",Summary:").append(mSummary)
            .append(",Phone:").append(mPhone)
            .append(",Mail:").append(mMail)
            .append(",Website:").append(mWebsite)
            .append(",Address:").append(mAddress)
            .append(",Rate score:").append(mRatingScore)
            .append(",Number of reviews:").append(mRatingNumber)
            .append(",Reviews:").append(mReviews)
            .append(",Images:").append(mImages)
            .append(",User review:").append(mUserReview)
            .append(",Promotions:").append(mPromotion).append('}');

        return builder.toString();
    }
}
