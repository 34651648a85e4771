/*
 * Lets the user set the price and class filters by touching two image strips, keeping Filter's
 * shared state and the images in step. A touch that ends on a strip either clears an active level
 * back to ALL or picks low, medium or high by the third of the width that was hit. It then writes
 * the state to Filter and fires FILTER_INTERACTION. Between onStart and onStop the fragment
 * listens for FILTER_PRICE and FILTER_CLASS and redraws the matching image from Filter. A DISABLED
 * strip ignores touches.
 */
package com.ralnetra.android.hotelfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Filter;
import com.ralnetra.android.hotelfinder.globals.Filter.State;

public class FragmentFilter extends BaseFragment
{
    /**
     * newInstance sets both fields directly, and they are handed to the activity just before the
     * view draws.
     */
    private String mPostAction;
    private boolean mShowAnimationOnPreDraw;
    private ImageView mPrice;
    private ImageView mClass;

    // statics

    static FragmentFilter newInstance(final String postAction, final boolean showAnimation)
    {
        FragmentFilter instance = new FragmentFilter();
        instance.mShowAnimationOnPreDraw = showAnimation;
        instance.mPostAction = postAction;

        return instance;
    }

    // public BaseFragment

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_filter, container, false);
        setPriceTouchListener(layout);
        setClassTouchListener(layout);
        // The images start from the current Filter state, so they are correct before any
        // FILTER_PRICE or FILTER_CLASS event arrives.
        adjustInitialFilterState();

        return layout;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        EventManager.registerListener(this, EventType.FILTER_PRICE);
        EventManager.registerListener(this, EventType.FILTER_CLASS);
    }

    @Override
    public void notifyForEvent(final EventType eventType, final Bundle data)
    {
        switch (eventType)
        {
            case FILTER_PRICE:

                mPrice.setImageResource(Filter.getPriceResourceId());

            break;
            case FILTER_CLASS:

                mClass.setImageResource(Filter.getClassResourceId());

            break;
            default:

                super.notifyForEvent(eventType, data);

            break;
        }
    }

    @Override
    public void onStop()
    {
        // Listeners are removed before super.onStop, which mirrors registering them after
        // super.onStart.
        EventManager.removeListener(this, EventType.FILTER_PRICE);
        EventManager.removeListener(this, EventType.FILTER_CLASS);

        super.onStop();
    }

    // protected BaseFragment

    @Override
    protected void notifyViewPreDraw(final ActivityMain activity)
    {
        activity.preDrawFilter(mPostAction, mShowAnimationOnPreDraw);
    }

    // private

    private void setPriceTouchListener(final View layout)
    {
        mPrice = (ImageView) layout.findViewById(R.id.filter_price);
        mPrice.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, final MotionEvent event)
            {
                State state = Filter.getPriceState();
                // Every touch event, not only the final lift, writes a state and fires
                // FILTER_INTERACTION, because imageClicked returns the state unchanged until
                // ACTION_UP.
                if (state != State.DISABLED)
                {
                    Filter.setPriceState(imageClicked(mPrice, state, event));
                    EventManager.fireEvent(EventType.FILTER_INTERACTION);
                }

                // Returning true consumes the down event, so the strip keeps receiving the move
                // and up events that follow.
                return true;
            }
        });
    }

    private void setClassTouchListener(final View layout)
    {
        mClass = (ImageView) layout.findViewById(R.id.filter_class);
        mClass.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, final MotionEvent event)
            {
                State state = Filter.getClassState();
                if (state != State.DISABLED)
                {
                    Filter.setClassState(imageClicked(mClass, state, event));
                    EventManager.fireEvent(EventType.FILTER_INTERACTION);
                }

                return true;
            }
        });
    }

    private void adjustInitialFilterState()
    {
        mPrice.setImageResource(Filter.getPriceResourceId());
        mClass.setImageResource(Filter.getClassResourceId());
    }

    private State imageClicked(final ImageView target, final State current, final MotionEvent e)
    {
        State state = current;
        if (e.getAction() == MotionEvent.ACTION_UP)
        {
            // A tap on a strip that already has a level resets it to ALL wherever it lands; the
            // tap position matters only when the state is not LOW, MEDIUM or HIGH.
            if (current == State.LOW || current == State.MEDIUM || current == State.HIGH)
            {
                state = State.ALL;
            }
            else
            {
                float total = target.getWidth();
                float x = e.getX();

                state = resolveBulletClicked(x, total);
            }
        }

        return state;
    }

    /**
     * The cut-offs scale with the strip width: for a 300 px strip they are 99 and 201, so x = 120
     * gives MEDIUM, and x = 99 also gives MEDIUM because both tests are strict.
     */
    private State resolveBulletClicked(final float x, final float total)
    {
        // thirds of the width map to low, medium and high
        return x < (0.33 * total) ? State.LOW : x < (0.67 * total) ? State.MEDIUM : State.HIGH;
    }
}
