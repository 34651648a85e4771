/*
 * Shows a top bar with a back button and a search button, and forwards each tap to the hosting
 * ActivityMain if the fragment is still attached to it. Through IRecreational, recreate returns a
 * new, empty instance.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralnetra.android.hotelfinder.util.IRecreational;

public class FragmentTopBarBack extends BaseFragment implements IRecreational {
    static FragmentTopBarBack newInstance() {
        FragmentTopBarBack fragment = new FragmentTopBarBack();
        return fragment;
    }

    @Override
    public BaseFragment recreate() {
        // There is no state to carry over, so recreating means building a fresh fragment.
        return newInstance();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_top_bar_back, container, false);
        setBackClickListener(layout);
        setSearchClickListener(layout);
        return layout;
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
    }

    private void setBackClickListener(View layout) {
        Button back = (Button) layout.findViewById(R.id.f_top_bar_back_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain activity = (ActivityMain) getActivity();

                // getActivity returns null once the fragment is detached, so a tap arriving then
                // does nothing.
                if (activity != null) {
                    activity.onTopBarBackClick();
                }
            }
        });
    }

    private void setSearchClickListener(View layout) {
        Button search = (Button) layout.findViewById(R.id.f_top_bar_back_search);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain activity = (ActivityMain) getActivity();

                // The same attachment check as the back button applies before the search tap is
                // passed on.
                if (activity != null) {
                    activity.onSearchClick();
                }
            }
        });
    }
}
