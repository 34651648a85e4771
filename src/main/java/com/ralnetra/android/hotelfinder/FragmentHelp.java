/*
 * Shows the help screen and closes it through the main activity when its continue button is
 * pressed.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class FragmentHelp extends BaseFragment
{
    // statics

    static FragmentHelp newInstance()
    {
        return new FragmentHelp();
    }

    // public BaseFragment

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_help, container, false);
        setContinueClickListener(layout);

        return layout;
    }

    /**
     * The help screen needs no preparation from the activity before it draws.
     */
    @Override
    protected void notifyViewPreDraw(final ActivityMain activity)
    {
        // do nothing
    }

    // private

    private void setContinueClickListener(final View layout)
    {
        // The listener is attached to each newly inflated layout, so every view creation gets its
        // own.
        ImageButton continueButton = (ImageButton) layout.findViewById(R.id.f_help_continue);
        continueButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // getActivity returns null once the fragment is detached, so a late click is
                // ignored instead of failing.
                ActivityMain activity = (ActivityMain) getActivity();
                if (activity != null)
                {
                    activity.closeMenuItem();
                }
            }
        });
    }
}
