/*
 * Inflates the map group view and keeps its no-internet button matched to connectivity. The button
 * is visible only while offline. It is checked when the fragment starts and again on every network
 * state change event, which the fragment listens for between onStart and onStop. Tapping the
 * button opens the network error dialog.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.util.Network;

public class FragmentMapGroup extends BaseFragment {
    private ImageButton mNoInternet;

    static FragmentMapGroup newInstance() {
        return new FragmentMapGroup();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_map_group, container, false);

        mNoInternet = (ImageButton)layout.findViewById(R.id.no_internet_button);
        mNoInternet.setOnClickListener(new NoInternetClickListener());

        return layout;
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.onMapGroupPreDraw();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventManager.registerListener(this, EventType.NETWORK_STATE_CHANGE);
        // Events only report later changes, so the current state is applied once here to start the
        // button in the right visibility.
        manageNoNetworkButtonVisibility();
    }

    @Override
    public void notifyForEvent(EventType eventType, Bundle data) {
        switch (eventType) {
            case NETWORK_STATE_CHANGE:
                manageNoNetworkButtonVisibility();
                break;
            default:
                // Event types other than network changes fall through to the base fragment's
                // handling.
                super.notifyForEvent(eventType, data);
                break;
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, so a stopped fragment no
        // longer updates its button.
        EventManager.removeListener(this, EventType.NETWORK_STATE_CHANGE);
        super.onStop();
    }

    private void manageNoNetworkButtonVisibility() {
        // Connected gives GONE, which hides the button and frees its space. Offline gives VISIBLE.
        int visibility = Network.isConnectedToNetwork() ? View.GONE : View.VISIBLE;
        mNoInternet.setVisibility(visibility);
    }

    /**
     * Open the error dialog if there is no internet connection available
     */
    private static class NoInternetClickListener
            implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Network.displayNetworkErrorDialog();
        }
    }
}
