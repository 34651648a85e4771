/*
 * Describes a synchronous GET for a hotel's community information. The URL starts from a base URL
 * and gets query parameters for the hotel id, culture, currency and an info JSON string. The
 * response is parsed into HotelCommunityInformationData.
 */
package com.ralnetra.android.hotelfinder.map.community;

import android.net.Uri;

import com.ralnetra.android.hotelfinder.communication.SyncGetRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.util.LogInfo;

public class RequestHotelCommunityInformation extends SyncGetRequest<HotelCommunityInformationData> {

    private final int mHotelId;
    private final String mCulture;
    private final String mCurrency;

    public RequestHotelCommunityInformation(final int hotelId, final String culture, final String currency) {

        mHotelId = hotelId;
        mCulture = culture;
        mCurrency = currency;
    }

    /**
     * Uri.Builder encodes each query value. String.valueOf turns a null culture or currency into
     * the text "null" rather than leaving the parameter out. generateJSONInfo is called again on
     * every build.
     */
    @Override
    protected String buildRequestUrl() {
        return Uri.parse(ConstRequests.HOTEL_INFORMATION_BASE_URL).buildUpon()
            .appendQueryParameter(ConstRequests.PARAM_ID, String.valueOf(mHotelId))
            .appendQueryParameter(ConstRequests.PARAM_CULTURE, String.valueOf(mCulture))
            .appendQueryParameter(ConstRequests.PARAM_CURRENCY, String.valueOf(mCurrency))
            .appendQueryParameter(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo())
            .build().toString();
    }

    @Override
    protected Class<HotelCommunityInformationData> getParsingObjectClass() {
        return HotelCommunityInformationData.class;
    }
}
