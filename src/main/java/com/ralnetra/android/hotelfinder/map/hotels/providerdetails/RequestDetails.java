/*
 * Fetches one hotel's per-provider details with a synchronous GET. The URL carries the hotel id,
 * the culture and a JSON info string from LogInfo. The response body is a JSON array, which is
 * bound to ProviderHotelDetails objects and wrapped in ProvidersHotelDetails.
 */
package com.ralnetra.android.hotelfinder.map.hotels.providerdetails;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.ralnetra.android.hotelfinder.communication.SyncGetRequest;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.util.LogInfo;

import java.io.InputStream;
import java.util.List;

public class RequestDetails extends SyncGetRequest<ProvidersHotelDetails>
{
    public RequestDetails(int hotelId, String culture)
    {
        this.mHotelId = hotelId;
        this.mCulture = culture;
    }

    @Override
    protected String buildRequestUrl()
    {
        final Uri.Builder builder = Uri.parse(ConstRequests.HOTEL_DETAILS_BASE_URL).buildUpon();
        builder.appendQueryParameter(ConstRequests.PARAM_ID, String.valueOf(mHotelId));
        // String.valueOf turns a null culture into the literal text "null" rather than leaving the
        // parameter out.
        builder.appendQueryParameter(ConstRequests.PARAM_CULTURE, String.valueOf(mCulture));
        builder.appendQueryParameter(ConstRequests.PARAM_INFO, LogInfo.generateJSONInfo());

        return builder.build().toString();

    }


    @Override
    protected Class<ProvidersHotelDetails> getParsingObjectClass()
    {
        return ProvidersHotelDetails.class;
    }


    @Override
    protected ProvidersHotelDetails processResponseStream(InputStream inputStream) throws Throwable
    {
        ObjectMapper mapper = new ObjectMapper();
        // Field visibility ANY lets Jackson write the private fields directly, as the model
        // classes have no setters.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // The top-level JSON is an array, so it is read as a List of ProviderHotelDetails rather
        // than as the outer class.
        CollectionType listType = mapper.getTypeFactory().constructCollectionType(List.class, ProvidersHotelDetails.ProviderHotelDetails.class);
        List<ProvidersHotelDetails.ProviderHotelDetails> providersDetails =  mapper.readValue(inputStream, listType);
        ProvidersHotelDetails providersHotelDetails = null;
        // An empty array and a JSON null both give a null result, so callers cannot tell them
        // apart by the return value.
        if(providersDetails != null && !providersDetails.isEmpty())
        {
            providersHotelDetails = new ProvidersHotelDetails(providersDetails);
        }
        return providersHotelDetails;
    }

    private final int mHotelId;
    private final String mCulture;
}
