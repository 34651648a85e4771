/*
 * Overlay with zoom-in and zoom-out image buttons that do not touch the map directly: each click
 * fires a fixed EventType through EventManager, and whoever is registered for ZOOM_IN_CONTROL or
 * ZOOM_OUT_CONTROL does the zooming.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;

public class FragmentZoom extends BaseFragment {
    static FragmentZoom newInstance() {
        return new FragmentZoom();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_zoom, container, false);

        ImageView zoomIn = (ImageView)layout.findViewById(R.id.map_zoom_in);
        zoomIn.setOnClickListener(new ZoomClickListener(EventType.ZOOM_IN_CONTROL));

        ImageView zoomOut = (ImageView)layout.findViewById(R.id.map_zoom_out);
        zoomOut.setOnClickListener(new ZoomClickListener(EventType.ZOOM_OUT_CONTROL));

        return layout;
    }

    @Override
    protected void notifyViewPreDraw(final ActivityMain activity) {
    }

    /**
     * Static nested class, so a listener holds no reference to the fragment; each instance fires
     * only the event type given to its constructor.
     */
    private static class ZoomClickListener implements View.OnClickListener {
        private final EventType mEventType;

        ZoomClickListener(final EventType eventType) {
            mEventType = eventType;
        }

        @Override
        public void onClick(View v) {
            EventManager.fireEvent(mEventType);
        }
    }
}
