/*
 * Renders one community review row: a rating image sized to the rounded score, the review text in
 * quotes, and an author/date line. getView fills all three on a newly inflated row.
 * resetTextualData refreshes only the author/date line and leaves the rating image and review text
 * as they were.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.community.CommunityReviewData;
import com.ralnetra.android.hotelfinder.util.Dims;
import com.ralnetra.android.hotelfinder.util.StringUtils;

class CommunityReview implements Listable {

    private final CommunityReviewData mData;

    CommunityReview(CommunityReviewData data) {
        mData = data;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
        View layout = inflater.inflate(getViewType(), parent, false);
        adjustRating(layout);
        setReviewText(layout);
        setInfo(layout);
        return layout;
    }

    @Override
    public int getViewType() {
        return R.layout.details_community_info_review;
    }

    @Override
    public void refreshPrice(String targetCurrency) {}

    @Override
    public void updatePriceDetails(View view) {}

    @Override
    public void onClick(View view, ActivityMain mainActivity) {}

    @Override
    public void resetTextualData(View view) {
        setInfo(view);
    }

    private void adjustRating(View layout) {
        final ImageView rateFull = (ImageView) layout.findViewById(R.id.details_community_info_review_rating);
        final Resources resources = Globals.context.getResources();
        // The intrinsic width of the rate_full drawable is the full-scale width from which the
        // rating width is derived.
        Drawable rateFullDrawable = resources.getDrawable(R.drawable.rate_full);
        final int totalWidth = rateFullDrawable.getIntrinsicWidth();
        // The rating is rounded to the nearest whole number before sizing, so 3.6 becomes 4 and
        // 3.4 becomes 3. Dims turns that number and the drawable's intrinsic width into the image
        // width.
        final int rating = (int) Math.round(mData.getRating());
        final int ratingWidth = Dims.getRateImageWidthToRating(totalWidth, rating);
        // New RelativeLayout params replace any params set by the layout, fixing the width while
        // keeping the height at wrap_content.
        RelativeLayout.LayoutParams rateFullLayoutParams = new RelativeLayout.LayoutParams(ratingWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rateFull.setLayoutParams(rateFullLayoutParams);
    }

    private void setReviewText(View layout) {
        final TextView reviewText = (TextView) layout.findViewById(R.id.details_community_info_review_text);
        String text = mData.getReview();
        // Only non-empty text is quoted, so Great becomes "Great". Null or empty text is passed on
        // unchanged and the view shows nothing.
        if (!TextUtils.isEmpty(text)) {
            text = "\"" + text + "\"";
        }
        reviewText.setText(text);
    }

    private void setInfo(View layout) {
        final TextView info = (TextView) layout.findViewById(R.id.details_community_info_review_info);
        final String author = mData.getUsername();
        final String date = StringUtils.formatReviewDate(mData.getPostTimestamp());
        final String infoText = resolveInfo(author, date);
        info.setText(infoText);
    }

    /**
     * Joins whichever parts are non-empty. Both parts give author, comma, space, date; one part
     * gives just that part; neither gives null, which the TextView shows as empty text.
     */
    private static String resolveInfo(String author, String date) {
        String info = null;
        if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(date)) {
            info = author + ", " + date;
        } else if (!TextUtils.isEmpty(author)) {
            info = author;
        } else if (!TextUtils.isEmpty(date)) {
            info = date;
        }
        return info;
    }

}
