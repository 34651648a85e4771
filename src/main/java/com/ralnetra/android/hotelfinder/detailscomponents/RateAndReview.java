/*
 * Builds the detail-list row holding the rate-and-review button and, when enabled, a quoted
 * excerpt from the hotel's community data. A click passes every constructor value unchanged to
 * ActivityMain.onRateAndReviewClick. The price callbacks are empty.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.map.community.CommunityReviewData;
import com.ralnetra.android.hotelfinder.map.community.HotelCommunityInformationData;
import com.ralnetra.android.hotelfinder.util.ShareDataHolder;

import java.util.List;

public class RateAndReview implements Listable {
	
	private final CommunityInfoDataHolder mHolder;
	private final int mId;
	private final int mType;
	private final int mDistanceToCenter;
	private final double mLatitude;
	private final double mLongitude;
	private final boolean mShowSummary;
	private final ShareDataHolder mShareData;
	
	public RateAndReview(int id, int type, CommunityInfoDataHolder holder, int distanceToCenter, boolean showSummary, double latitude, double longitude, ShareDataHolder shareData) {
		mId = id;
		mType = type;
		mHolder = holder;
		mDistanceToCenter = distanceToCenter;
		mShowSummary = showSummary;
		mLatitude = latitude;
		mLongitude = longitude;
		mShareData = shareData;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent, View view) {
		// A new view is inflated on every call, and the view passed in is not reused.
		View child = inflater.inflate(getViewType(), parent, false);
		resetTextualData(child);
		return child;
	}

	@Override
	public void refreshPrice(String currency) {
	}
	
	@Override
	public void updatePriceDetails(View view) {
	}

	@Override
	public int getViewType() {
		return R.layout.details_rate_and_review;
	}

	@Override
	public void onClick(View view, ActivityMain activity) {
		activity.onRateAndReviewClick(view, mId, mType, mShareData, mHolder, mDistanceToCenter, mLatitude, mLongitude);
	}

	@Override
	public void resetTextualData(View view) {
		final TextView rateAndReview = (TextView) view.findViewById(R.id.details_rate_and_review_button);
		rateAndReview.setText(R.string.rate_and_review);
		resetSummary(view);
	}
	
	/**
	 * When the summary is disabled or the holder has no data yet, the info view is left as the
	 * layout defines it.
	 */
	private void resetSummary(View view) {
		if (mShowSummary) {
		final HotelCommunityInformationData data = mHolder.getData();
			if (data != null) {
				final String summary = getSummary(data);
				updateSummary(summary, view);
			}
		}
	}

	/**
	 * Takes the first review with non-empty text and falls back to the hotel summary when no
	 * review has any. Example: reviews with texts "" and "Great stay" give "Great stay"; with a
	 * null or empty review list, the summary is used.
	 */
	private String getSummary(HotelCommunityInformationData data) {
		String summary = null;
		final List<CommunityReviewData> reviews = data.getReviews();
		if ((reviews != null) && !reviews.isEmpty()) {
			for (CommunityReviewData review : reviews) {
				summary = review.getReview();
				if (!TextUtils.isEmpty(summary)) {
					break;
				}
			}
		}
		if (TextUtils.isEmpty(summary)) {
			summary = data.getSummary();
		}
		return summary;
	}


	private void updateSummary(String summary, View view) {
		final TextView info = (TextView) view.findViewById(R.id.details_rate_and_review_info);
		if (!TextUtils.isEmpty(summary)) {
			// The quotes are added before HTML parsing, and toString drops the markup, so
			// "<b>Clean</b>" is shown as "Clean" inside quotes.
			info.setText(Html.fromHtml("\"" + summary + "\"").toString());
			info.setVisibility(View.VISIBLE);
		} else {
			// Hidden instead of left blank when there is no text.
			info.setVisibility(View.GONE);
		}
	}
}
