/*
 * Inflates the map group and top bar layout and passes its logo footer to setUpLogoFooter.
 * Pre-draw is reported to the activity through its own callback.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FragmentMapGroupAndTopBar extends BaseFragment {
    static FragmentMapGroupAndTopBar newInstance() {
        return new FragmentMapGroupAndTopBar();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_map_group_and_top_bar, container, false);

        LinearLayout logoFooter = (LinearLayout) layout.findViewById(R.id.logo_footer);
        setUpLogoFooter(logoFooter, inflater);

        return layout;
    }

    /**
     * Does nothing here, so the footer stays as inflated unless a subclass overrides this hook.
     */
    protected void setUpLogoFooter(LinearLayout logoFooter, LayoutInflater inflater) {
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.onMapGroupAndTopBarPreDraw();
    }
}
