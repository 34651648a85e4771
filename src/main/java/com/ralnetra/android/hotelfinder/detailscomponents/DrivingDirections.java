/*
 * Shows a driving-directions row with a fixed label. On click it opens a maps URL whose
 * destination is this item's coordinates, leaving the route to whichever app handles the view
 * intent.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;

class DrivingDirections implements Listable {

    private final double mLatitude;
    private final double mLongitude;

    DrivingDirections(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
        // convertView is ignored and a new row is inflated each time. resetTextualData sets the
        // same label on an existing row.
        final View view = inflater.inflate(getViewType(), parent, false);
        setDrivingDirections(view);
        return view;
    }

    @Override
    public int getViewType() {
        return R.layout.hotel_details_driving_directions;
    }

    @Override
    public void refreshPrice(String targetCurrency) {}

    @Override
    public void updatePriceDetails(View view) {}

    @Override
    public void onClick(View view, ActivityMain mainActivity) {
        // The coordinates are joined as latitude, comma, longitude, so 48.1 and 11.5 give
        // 48.1,11.5. appendQueryParameter then encodes that string into the daddr parameter.
        final String location = mLatitude + "," + mLongitude;
        final String mapUrl = "http://maps.google.com/maps";
        final Uri uri = Uri.parse(mapUrl).buildUpon().appendQueryParameter("daddr", location).build();
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mainActivity.startActivity(intent);
    }

    @Override
    public void resetTextualData(View view) {
        setDrivingDirections(view);
    }

    private void setDrivingDirections(View view) {
        final TextView drivingDirections = (TextView) view.findViewById(R.id.hotel_details_driving_directions);
        drivingDirections.setText(R.string.driving_directions);
    }

}
