/*
 * Shows one latitude and longitude pair as formatted coordinates under a fixed title and, where a
 * geocoder exists, adds a street address looked up off the main thread. newInstance stores the
 * coordinates in the arguments, and createView reads them back before filling any view.
 * AddressLookUp reads the same two fields in the background and sets the address view when it
 * finishes. resetTextualData repeats the title, lookup and coordinate steps, so createView must
 * already have found the three views.
 */
package com.ralnetra.android.hotelfinder;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.List;
import java.util.Locale;

public class FragmentCurrentLocation extends BaseFragment
{
    private static final String LATITUDE_KEY = "latitude";
    private static final String LONGITUDE_KEY = "longitude";

    private double mLatitude;
    private double mLongitude;
    private TextView mCoordinates;
    private TextView mAddress;
    private TextView mTitle;

    // statics

    static FragmentCurrentLocation newInstance(final double latitude, final double longitude)
    {
        FragmentCurrentLocation instance = new FragmentCurrentLocation();

        // The coordinates go into the arguments bundle, sized for two values, so that createView
        // can read them back.
        Bundle args = new Bundle(2);
        args.putDouble(LATITUDE_KEY, latitude);
        args.putDouble(LONGITUDE_KEY, longitude);
        instance.setArguments(args);

        return instance;
    }

    // public BaseFragment

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_current_location, container, false);

        // Assumes the fragment was built through newInstance; a missing key reads back as 0.0.
        Bundle args = getArguments();
        mLatitude = args.getDouble(LATITUDE_KEY);
        mLongitude = args.getDouble(LONGITUDE_KEY);

        setUpCoordinates(layout);
        setUpAddress(layout);
        setUpTitle(layout);

        return layout;
    }

    @Override
    protected void notifyViewPreDraw(final ActivityMain activity)
    {
        activity.preDrawCurrentLocation();
    }

    // private

    private void setUpCoordinates(final View layout)
    {
        mCoordinates = (TextView) layout.findViewById(R.id.f_current_location_coordinates);
        setCoordinates();
    }

    private void setUpAddress(final View layout)
    {
        mAddress = (TextView) layout.findViewById(R.id.f_current_location_address);

        // With no geocoder backend, no lookup runs and the address view stays as the layout
        // defines it.
        if (Geocoder.isPresent())
        {
            new AddressLookUp().execute();
        }
    }

    private void setUpTitle(final View layout)
    {
        mTitle = (TextView) layout.findViewById(R.id.f_current_location_title);
        mTitle.setText(R.string.current_location);
    }

    private void setCoordinates()
    {
        String formatedLatitude = StringUtils.formatLatitude(mLatitude);
        String formatedLongitude = StringUtils.formatLongitude(mLongitude);

        String coordinate = formatedLatitude + ", " + formatedLongitude;

        mCoordinates.setText(coordinate);
    }

    // protected BaseFragment

    @Override
    protected void resetTextualData()
    {
        mTitle.setText(R.string.current_location);

        // Each call starts a new lookup, so the address is fetched again with the current locale
        // preference.
        if (Geocoder.isPresent())
        {
            new AddressLookUp().execute();
        }
        setCoordinates();
    }

    // private classes

    private class AddressLookUp extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            // The geocoder uses the locale from user preferences, so returned names follow that
            // setting.
            Locale locale = new Locale(UserPreferences.getLocale());
            Geocoder geocoder = new Geocoder(Globals.context, locale);
            String formatedAddress = null;

            try
            {
                // At most one match is requested; the call can block, which is why it runs in
                // doInBackground.
                List<Address> addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);

                if (addresses.size() > 0)
                {
                    Address address = addresses.get(0);

                    boolean isStreetPresented = address.getMaxAddressLineIndex() > 0;
                    String street = isStreetPresented ? address.getAddressLine(0) + ", " : "";
                    String city = address.getLocality() != null ? address.getLocality() + ", " : "";
                    String country = address.getCountryName() != null ? address.getCountryName() : "";

                    formatedAddress = street + city + country;
                }
            }
            catch (Throwable ex)
            {
                // Any failure is logged and leaves the result null.
                MelonLog.e(getClass().getSimpleName(), "Geocoder failed: ", ex);
            }

            return formatedAddress;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A null result, from no match or a failure, leaves the address view untouched; an
            // empty string, from an address with no street, locality or country, still passes and
            // shows the view with no text.
            if (result != null)
            {
                mAddress.setText(result);
                mAddress.setVisibility(View.VISIBLE);
            }
        }
    }
}
