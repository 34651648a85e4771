/*
 * Fills one search-result list row with a location's icon, name and hotel count. getListView is
 * the only entry point: it runs the three private setters on the same row and returns it. Each
 * setter finds its child view by id, so the row must be inflated from the layout that getViewType
 * returns. The icon is decoded afresh from resources on every bind.
 */
package com.ralnetra.android.hotelfinder.search;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.R;

public class SearchLocationViewFactory {

    public static View getListView(View itemView, SearchResult.SearchLocation place) {

        setMarker(itemView, place);
        setName(itemView, place);
        setHotels(itemView, place);

        return itemView;
    }

    /**
     * Returns the layout id itself, so the id serves as the view type and as the layout to
     * inflate.
     */
    public static int getViewType() {
        return R.layout.search_location_item;
    }

    private static void setMarker(View itemView, SearchResult.SearchLocation place) {

        final ImageView markerView = (ImageView) itemView.findViewById(R.id.search_location_item_icon);
        final Bitmap markerIcon = place.getSearchListIcon();

        markerView.setImageBitmap(markerIcon);
    }

    private static void setName(View itemView, final SearchResult.SearchLocation place) {

        final TextView nameView = (TextView) itemView.findViewById(R.id.search_location_item_name);
        final String name = place.getName();

        nameView.setText(name);
    }

    private static void setHotels(View itemView, final SearchResult.SearchLocation place) {

        final TextView countView = (TextView) itemView.findViewById(R.id.search_location_item_hotels_count);
        final TextView labelView = (TextView) itemView.findViewById(R.id.search_location_item_hotels_label);

        final int hotelsCount = place.getHotelsCount();

        countView.setText(String.valueOf(hotelsCount));
        // Only a count of exactly 1 takes the singular label; 0 and every other count take the
        // plural one.
        labelView.setText(hotelsCount == 1 ? R.string.hotel : R.string.hotels);
    }
}
