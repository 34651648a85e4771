/*
 * Synchronous GET that asks the server for locations matching a typed pattern. It gives its
 * SyncGetRequest base the query URL and the class that the reply is parsed into.
 */
package com.ralnetra.android.hotelfinder.search;

import android.net.Uri;

import com.ralnetra.android.hotelfinder.communication.SyncGetRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.util.LogInfo;

public class SearchRequest extends SyncGetRequest<SearchResult> {

    private final String mPattern;
    private final String mCulture;
    private final int mHotelCount;

    public SearchRequest(String pattern, String culture, int hotelCount) {

        mPattern = pattern;
        mCulture = culture;
        mHotelCount = hotelCount;
    }

    @Override
    protected String buildRequestUrl() {

        // Uri.Builder percent-encodes each value, so a pattern such as "new york & co" stays one
        // parameter. The count is sent as its decimal text, and the device info JSON is generated
        // again on every call.
        return Uri.parse(ConstRequests.LOCATIONS_BY_PATTERN_BASE_URL).buildUpon()
                  .appendQueryParameter(ConstRequests.PARAM_PATTERN, mPattern)
                  .appendQueryParameter(ConstRequests.PARAM_CULTURE, mCulture)
                  .appendQueryParameter(ConstRequests.PARAM_HOTEL_COUNT, String.valueOf(mHotelCount))
                  .appendQueryParameter(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo())
                  .build().toString();
    }

    @Override
    protected Class<SearchResult> getParsingObjectClass() {
        return SearchResult.class;
    }
}
