/*
 * Top search bar fragment: the location field sends each changed pattern, and each Done or Enter
 * press, to ActivityMain.onSearchTextChanged, and the close and menu buttons forward their clicks
 * to the same activity. Globals.lastSearchPattern is shared state that stores the last pattern
 * sent, so a search runs again only when the text really differs. createView must run before
 * onStart, because onStart uses the field found while inflating. Between onStart and onStop the
 * fragment listens for ANIMATION_HIDE_SEARCH_START so it can hide the keyboard.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.IRecreational;

public class FragmentTopBarSearch extends BaseFragment implements IRecreational {
    /**
     * Set in loadLocation during createView and used later by setUpLocation and the keyboard-hide
     * event.
     */
    private EditText mLocation;

    static FragmentTopBarSearch newInstance() {
        return new FragmentTopBarSearch();
    }

    @Override
    public BaseFragment recreate() {
        return newInstance();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_top_bar_search, container, false);
        loadLocation(layout);
        setCloseClickListener(layout);
        setMenuClickListener(layout);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the fragment hears the hide-animation event only
        // while started.
        EventManager.registerListener(this, EventType.ANIMATION_HIDE_SEARCH_START);
        Device.showSoftKeyboard();
        // setText inside fires afterTextChanged, but the text equals lastSearchPattern, so no new
        // search starts.
        setUpLocation();
    }

    @Override
    public void notifyForEvent(final EventType eventType, final Bundle data) {
        switch (eventType) {
            case ANIMATION_HIDE_SEARCH_START:
                Device.hideSoftKeyboard(mLocation);
                break;
            default:
                // Other event types go on to the base fragment's handling.
                super.notifyForEvent(eventType, data);
                break;
        }
    }

    @Override
    public void onStop() {
        EventManager.removeListener(this, EventType.ANIMATION_HIDE_SEARCH_START);
        super.onStop();
    }

    @Override
    protected void notifyViewPreDraw(final ActivityMain activity) {
    }

    private void loadLocation(final View layout) {
        mLocation = (EditText) layout.findViewById(R.id.f_top_bar_search_location);
        mLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getActivity can be null once the fragment is detached, so each callback checks
                // before calling the host, which is assumed to be ActivityMain.
                ActivityMain activity = (ActivityMain)getActivity();
                if (activity != null) {
                    String pattern = s.toString();
                    if (!Globals.lastSearchPattern.equals(pattern)) { // skip searching again when the text is unchanged, e.g. when the last pattern is restored
                        activity.onSearchTextChanged(pattern);
                        Globals.lastSearchPattern = pattern;
                    }
                }
            }
        });

        mLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions usually arrive with a null KeyEvent, so the hardware Enter check
                // must guard against null.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ActivityMain activity = (ActivityMain)getActivity();
                    if (activity != null) {
                        // Unlike the text watcher, this path does not compare with
                        // lastSearchPattern, so Done or Enter searches again even when the text is
                        // unchanged.
                        String pattern = String.valueOf(v.getText());
                        activity.onSearchTextChanged(pattern);
                        Globals.lastSearchPattern = pattern;
                    }
                }
                // Returning false leaves the action unconsumed, so the framework's default editor
                // handling still runs.
                return false;
            }
        });
    }

    private void setCloseClickListener(final View layout) {
        Button close = (Button) layout.findViewById(R.id.f_top_bar_search_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain activity = (ActivityMain)getActivity();
                if (activity != null) {
                    activity.onSearchCloseClick();
                }
            }
        });
    }

    private void setMenuClickListener(final View layout) {
        Button menu = (Button) layout.findViewById(R.id.f_top_bar_search_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain activity = (ActivityMain)getActivity();
                if (activity != null) {
                    activity.onSearchMenuButtonClick();
                }
            }
        });
    }

    private void setUpLocation() {
        // Focus and selecting all text let the user overwrite the restored pattern at once; for
        // example a restored "Paris" is fully highlighted.
        mLocation.requestFocus();
        mLocation.setText(Globals.lastSearchPattern);
        mLocation.selectAll();
    }

}
