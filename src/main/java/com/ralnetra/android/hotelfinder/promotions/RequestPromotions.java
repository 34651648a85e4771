/*
 * Builds the GET request for promotions near a position: the base URL gets latitude, longitude,
 * the user's locale and currency as query parameters, and the base request class parses the reply
 * into Promotions.
 */
package com.ralnetra.android.hotelfinder.promotions;

import android.net.Uri;

import com.ralnetra.android.hotelfinder.communication.SyncGetRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;

public class RequestPromotions extends SyncGetRequest<Promotions> {
    private final double mLatitude;
    private final double mLongitude;

    public RequestPromotions(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    protected String buildRequestUrl() {
        // Uri.Builder percent-encodes each value; coordinates go through String.valueOf, so 51.5
        // becomes "51.5" and very small values take exponent form such as "1.0E-4".
        return Uri.parse(ConstRequests.PROMOTIONS_BY_POSITION_BASE_URL)
                .buildUpon()
                .appendQueryParameter(ConstRequests.PARAM_LATITUDE, String.valueOf(mLatitude))
                .appendQueryParameter(ConstRequests.PARAM_LONGITUDE, String.valueOf(mLongitude))
                .appendQueryParameter(ConstRequests.PARAM_CULTURE, UserPreferences.getLocale())
                .appendQueryParameter(ConstRequests.PARAM_CURRENCY, UserPreferences.getCurrency())
                .build().toString();
    }

    @Override
    protected Class<Promotions> getParsingObjectClass() {
        return Promotions.class;
    }
}
