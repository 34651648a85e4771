package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Privacy screen: the privacy statement in a scrolling text, with no controls of its own.
 */
public class FragmentPrivacy extends BaseFragment
{
    // statics

    static FragmentPrivacy newInstance()
    {
        return new FragmentPrivacy();
    }

    // public BaseFragment

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    protected void notifyViewPreDraw(final ActivityMain activity)
    {
        // do nothing
    }
}
