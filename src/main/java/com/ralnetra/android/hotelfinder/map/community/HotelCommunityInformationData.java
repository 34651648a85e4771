/*
 * Holds the community-information response for a hotel as read by Jackson: contact details, a
 * rating summary, the review list, image URLs, the user's own review and per-slot promotions.
 * updateUserReview keeps the user's review object and its matching entry in the review list in
 * step, and moves that entry to the front. The fields are package-private so
 * LocationCommunityInformationData can print them in its own toString.
 */
package com.ralnetra.android.hotelfinder.map.community;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;

import java.util.LinkedList;
import java.util.List;

public class HotelCommunityInformationData extends BaseResponse {

    @JsonProperty(value = "id")
    int                          mId;
    @JsonProperty(value = "ph")
    String                       mPhone;
    @JsonProperty(value = "em")
    String                       mMail;
    @JsonProperty(value = "we")
    String                       mWebsite;
    @JsonProperty(value = "fa")
    String                       mAddress;
    @JsonProperty(value = "rs")
    double                       mRatingScore;
    @JsonProperty(value = "rn")
    double                       mRatingNumber;
    /**
     * Both lists start empty, so their getters return an empty list rather than null when the key
     * is absent from the JSON.
     */
    @JsonProperty(value = "rv")
    List<CommunityReviewData>    mReviews = new LinkedList<CommunityReviewData>();
    @JsonProperty(value = "im")
    List<String>                 mImages  = new LinkedList<String>();
    @JsonProperty(value = "us")
    UserCommunityReviewData      mUserReview;
    @JsonProperty(value = "pr")
    PromotionsPerSlotData        mPromotion;

    public String getPhone() {
        return mPhone;
    }

    public String getMail() {
        return mMail;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Returns the live list, so changes made by updateUserReview are visible to callers holding
     * it.
     */
    public List<CommunityReviewData> getReviews() {
        return mReviews;
    }

    public List<String> getImages() {
        return mImages;
    }

    public UserCommunityReviewData getUserReview() {
        return mUserReview;
    }

    /**
     * Returns null for hotels. LocationCommunityInformationData overrides this method to return
     * its parsed summary.
     */
    public String getSummary() {
        return null;
    }

    /**
     * Locks on the list object itself. getImages hands out that same list.
     */
    public void addImage(final String imageUrl) {
        synchronized (mImages) {
            mImages.add(imageUrl);
        }
    }

    /**
     * When a user review exists, it is updated in place and the review with the same id is moved
     * to the front with a fresh timestamp. For example, ids [7, 12, 3] with user id 12 become [12,
     * 7, 3]. If no id matches, only the user review changes. Otherwise, a new user review and a
     * new list entry are created, both with id -1.
     */
    public void updateUserReview(final double rating, final String review) {

        if (mUserReview != null) {
            mUserReview.setRating(rating);
            mUserReview.setReviewText(review);

            final int userReviewId = mUserReview.getId();
            // After a locally created review, a later call looks up id -1 and so finds that local
            // entry at the front.
            final int index = indexOf(userReviewId, mReviews);
            if (index != -1) {

                final CommunityReviewData userRev = mReviews.remove(index);
                userRev.updateUserReview(review, rating);
                mReviews.add(0, userRev);
            }
        } else {

            mUserReview = new UserCommunityReviewData(rating, review);
            mReviews.add(0, new CommunityReviewData(rating, review));
        }
    }

    /**
     * Linear search that returns the index of the first review with a matching id, or -1 if none
     * matches.
     */
    private static int indexOf(final int id, final List<CommunityReviewData> col) {

        int index = -1;
        final int l = col.size();
        for (int i = 0; i < l; i++) {

            final CommunityReviewData r = col.get(i);
            if (r.getId() == id) {

                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        builder.append("{Id:").append(mId)
            .append(",Phones:").append(mPhone)
            .append(",Mails:").append(mMail)
            .append(",Websites:").append(mWebsite)
            .append(",Address:").append(mAddress)
            .append(",Rating score:").append(mRatingScore)
            .append(",Rating number:").append(mRatingNumber)
            .append(",Reviews:").append(mReviews)
            .append(",Images:").append(mImages)
            .append(",User review:").append(mUserReview)
            .append(",Promotion:").append(mPromotion).append('}');

        return builder.toString();
    }
}
