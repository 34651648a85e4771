/*
 * Shows a top bar with a city label and menu and search buttons, and passes each tap to the
 * hosting ActivityMain. createView inflates the layout, fills the label with the saved last city
 * name and wires the three click listeners. While the fragment is started it listens for MAP_CITY
 * events, which update the label and the static mCity. A tap on the label hands mCity to the
 * activity.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.map.implementation.MapBounds;
import com.ralnetra.android.hotelfinder.map.locations.City;
import com.ralnetra.android.hotelfinder.util.IRecreational;

public class FragmentTopBarNormal extends BaseFragment implements IRecreational {
    private TextView mLocation;
    /**
     * Static, so every instance shares it and it survives recreate(). It stays null until a
     * MAP_CITY event sets it, and label taps do nothing until then.
     */
    private static City mCity;

    static FragmentTopBarNormal newInstance() {
        return new FragmentTopBarNormal();
    }

    @Override
    public BaseFragment recreate() {
        return newInstance();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_top_bar_normal, container, false);
        loadLocation(layout);
        setMenuClickListener(layout);
        setSearchClickListener(layout);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and removing in onStop means city events arrive only while the fragment
        // is started, after createView has set mLocation.
        EventManager.registerListener(this, EventType.MAP_CITY);
    }

    @Override
    public void notifyForEvent(EventType eventType, Bundle data) {
        switch (eventType) {
            case MAP_CITY:
                String city = data.getString(EventParams.MAP_CITY_NAME);
                // A missing or empty name clears the label but leaves mCity as it was.
                if (city == null || city.isEmpty()) {
                    mLocation.setText("");
                } else {
                    // Only show the city name when the map is zoomed in close enough
                    MapBounds bounds = Globals.mapBounds;
                    // When bounds are null or the cluster length is at or above the constant, both
                    // the label and mCity keep their previous values.
                    if (bounds != null && bounds.getClusterLength() < Const.MINIMAL_YELLOW_CLUSTER_LENGTH) {
                        mLocation.setText(city);
                        mCity = data.getParcelable(EventParams.MAP_CITY);
                    }
                }
                break;
            default:
                // Every other event type falls through to the BaseFragment handling.
                super.notifyForEvent(eventType, data);
                break;
        }
    }

    @Override
    public void onStop() {
        EventManager.removeListener(this, EventType.MAP_CITY);
        super.onStop();
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        // Not used
    }

    private void loadLocation(View layout) {
        mLocation = layout.findViewById(R.id.f_top_bar_normal_location);
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MelonLog.i(getClass().getSimpleName(),
                        "Location clicked; City: " + mCity + "; Activity: " + getActivity());
                if (mCity != null) {
                    // The cast assumes the host is ActivityMain, and the null check skips the call
                    // when the fragment is no longer attached.
                    ActivityMain activity = (ActivityMain) getActivity();
                    if (activity != null) {
                        activity.onTopBarCityClick(mCity);
                    }
                }
            }
        });

        // Restore the last used city
        String lastCity = UserPreferences.getLastLocationCityName();
        // lastCity must not be null here. An empty name keeps whatever text the layout defines.
        if (!lastCity.isEmpty()) {
            mLocation.setText(lastCity);
        }
    }

    private void setMenuClickListener(View layout) {
        Button menu = layout.findViewById(R.id.f_top_bar_normal_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the label: the call is dropped if the fragment has no activity
                // at tap time.
                ActivityMain activity = (ActivityMain) getActivity();
                if (activity != null) {
                    activity.onMenuButtonClick();
                }
            }
        });
    }

    private void setSearchClickListener(View layout) {
        Button search = layout.findViewById(R.id.f_top_bar_normal_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search taps are likewise dropped when detached.
                ActivityMain activity = (ActivityMain) getActivity();
                if (activity != null) {
                    activity.onSearchClick();
                }
            }
        });
    }
}
