/*
 * Fills the information block of a community details view with a fixed hotel_information title
 * and, when present, the holder's summary converted from HTML to plain text. Each bind inflates a
 * new row, and the click and price calls do nothing.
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

class CommunityInformation implements Listable {

    private final CommunityInfoDataHolder mHolder;

    CommunityInformation(CommunityInfoDataHolder holder) {
        mHolder = holder;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
        // convertView is ignored. A fresh row is always inflated and filled through
        // resetTextualData.
        final View view = inflater.inflate(getViewType(), parent, false);
        resetTextualData(view);
        return view;
    }

    @Override
    public int getViewType() {
        return R.layout.details_community_info_information;
    }

    @Override
    public void refreshPrice(String targetCurrency) {}

    @Override
    public void updatePriceDetails(View view) {}

    @Override
    public void onClick(View view, ActivityMain mainActivity) {}

    @Override
    public void resetTextualData(View view) {
        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.hotel_information);
        final String summary = mHolder.getData().getSummary();
        // An empty or null summary skips the update, so the summary view keeps whatever text the
        // layout defines.
        if (!TextUtils.isEmpty(summary)) {
            TextView summaryView = (TextView) view.findViewById(R.id.summary);
            summaryView.setText(Html.fromHtml(summary).toString());
        }
    }

}
