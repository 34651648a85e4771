/*
 * Describes a synchronous GET for a location's community information. It builds the URL like the
 * hotel request but sends the location id under its own parameter name. The response is parsed
 * into LocationCommunityInformationData, which adds the summary.
 */
package com.ralnetra.android.hotelfinder.map.community;

import android.net.Uri;

import com.ralnetra.android.hotelfinder.communication.SyncGetRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.util.LogInfo;

public class RequestLocationCommunityInformation extends SyncGetRequest<LocationCommunityInformationData> {

    private final int mLocationId;
    private final String mCulture;
    private final String mCurrency;

    public RequestLocationCommunityInformation(final int locationId, final String culture, final String currency) {

        mLocationId = locationId;
        mCulture = culture;
        mCurrency = currency;
    }

    /**
     * Values are encoded by Uri.Builder. A null culture or currency is sent as the text "null",
     * and the info JSON is regenerated on each call.
     */
    @Override
    protected String buildRequestUrl() {

        return Uri.parse(ConstRequests.LOCATION_INFORMATION_BASE_URL).buildUpon()
            .appendQueryParameter(ConstRequests.PARAM_LOCATION_ID, String.valueOf(mLocationId))
            .appendQueryParameter(ConstRequests.PARAM_CULTURE, String.valueOf(mCulture))
            .appendQueryParameter(ConstRequests.PARAM_CURRENCY, String.valueOf(mCurrency))
            .appendQueryParameter(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo())
            .build().toString();
    }

    @Override
    protected Class<LocationCommunityInformationData> getParsingObjectClass() {
        return LocationCommunityInformationData.class;
    }
}
