/*
 * Represents the community-info entry row of a details list. getView binds a reused or newly
 * inflated row and sets its fixed label through resetTextualData. On this item's first bind only,
 * it registers a one-shot pre-draw observer that waits until the row is laid out, then asks the
 * shared animation facade to reveal it inside its ListView. A click hands the id, type, share
 * data, data holder, distance and coordinates to the main activity, which does the actual work.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.animations.AnimatedTransformationsFacade;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.util.ShareDataHolder;

public class Community implements Listable {

    private final int mId;
    private final int mType;
    private final int mDistanceToCenter;
    private final double mLatitude;
    private final double mLongitude;
    private final CommunityInfoDataHolder mHolder;
    private final ShareDataHolder mShareData;

    /**
     * Cleared on the first getView, so the reveal animation is scheduled once per item even when
     * the row is bound again while scrolling.
     */
    private boolean mFirstLoad = true;

    public Community(int id, int type, CommunityInfoDataHolder holder, int distanceToCenter, double latitude, double longitude, ShareDataHolder shareData) {
        mId = id;
        mType = type;
        mHolder = holder;
        mDistanceToCenter = distanceToCenter;
        mLatitude = latitude;
        mLongitude = longitude;
        mShareData = shareData;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
        // A recycled row is reused as it is. Only a null convertView causes a new inflation, with
        // attachToRoot false because the list attaches the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(getViewType(), parent, false);
        }
        resetTextualData(convertView);
        if (mFirstLoad) {
            mFirstLoad = false;
            convertView.getViewTreeObserver().addOnPreDrawListener(new ItemLayoutObserver(convertView));
        }
        return convertView;
    }

    @Override
    public int getViewType() {
        return R.layout.details_community_info;
    }

    @Override
    public void refreshPrice(String targetCurrency) {}

    @Override
    public void updatePriceDetails(View view) {}

    @Override
    public void onClick(View view, ActivityMain mainActivity) {
        mainActivity.onCommunityInfoClick(view, mId, mType, mShareData, mHolder, mDistanceToCenter, mLatitude, mLongitude);
    }

    @Override
    public void resetTextualData(View convertView) {
        final TextView communityInfo = (TextView) convertView.findViewById(R.id.details_community_info);
        communityInfo.setText(R.string.community_info);
    }

    /**
     * Static, so it holds only the row view and no reference to the Community item that created
     * it.
     */
    private static class ItemLayoutObserver implements ViewTreeObserver.OnPreDrawListener {

        private final View mLayout;

        ItemLayoutObserver(View layout) {
            mLayout = layout;
        }

        @Override
        public boolean onPreDraw() {
            // The listener removes itself before doing anything else, so the animation runs on the
            // first frame only. Returning true lets that frame draw.
            mLayout.getViewTreeObserver().removeOnPreDrawListener(this);
            final ListView listView = (ListView) mLayout.getParent();
            // A null parent means the row is not attached to a list at this point, so no animation
            // is started.
            if (listView != null) {
                final AnimatedTransformationsFacade animations = AnimatedTransformationsFacade.getInstance();
                animations.showCommunityInfoListItem(listView, mLayout);
            }
            return true;
        }
    }

}
