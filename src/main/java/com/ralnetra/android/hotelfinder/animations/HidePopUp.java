/*
 * Slides a pop-up layout up out of view by its own height, then fires a caller-supplied end event
 * whose Bundle tells listeners what to do next. The follow-up is chosen beforehand through
 * setArgs, which stores a post-action string and, for some actions, the coordinates, hotel or
 * place that action needs. Start and end event types are fixed at construction, so one class
 * serves several pop-ups.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.util.IPlace;

/**
 * Moves the provided layout out from screen upwards 
 */
public class HidePopUp extends Command {
    
    private final View mPopUpLayout;
    private Hotel mHotel = null;
    private IPlace mPlace = null;
    /**
     * Latitude and longitude are only set, and only sent, when the post action is show current
     * location.
     */
    private double mLatitude = Double.MIN_VALUE;
    private double mLongitude = Double.MIN_VALUE;
    /**
     * Stays null until setArgs gets at least one argument; while it is null the end event carries
     * an empty Bundle.
     */
    private String mPostAction = null;
    private final EventType mStartEvent;
    private final EventType mEndEvent;

    HidePopUp(View popup, EventType startEvent, EventType endEvent) {
        mPopUpLayout = popup;
        mStartEvent = startEvent;
        mEndEvent = endEvent;
    }
    
    @Override
    void setArgs(Object... args) {
        // Empty args leave all earlier values untouched, and fields from a previous call are never
        // cleared. Expected layout: args[0] is the action string; show current location needs two
        // Doubles after it, show hotel info a Hotel and show place an IPlace, and a wrong type
        // fails the cast.
        if (args.length > 0) {
            String postAction = (String )args[0];
            if (postAction.equals(Const.POST_ACTION_SHOW_CURRENT_LOCATION)) {
                mLatitude = (Double )args[1];
                mLongitude = (Double )args[2]; 
            } else if (postAction.equals(Const.POST_ACTION_SHOW_HOTEL_INFO)) {
                mHotel = (Hotel )args[1];
            } else if (postAction.equals(Const.POST_ACTION_SHOW_PLACE)) {
                mPlace = (IPlace )args[1]; 
            } else if (!postAction.equals(Const.POST_ACTION_SHOW_SEARCH) &&
                    !postAction.equals(Const.POST_ACTION_SHOW_MENU)) {
                // The throw comes before mPostAction is assigned, so an unknown action keeps the
                // previous one; search and menu are accepted with no extra argument.
                throw new IllegalArgumentException("Unknown post action: " + postAction);
            }
            mPostAction = (String )args[0];
        }
    }

    @Override
    void execute() {
        // Moving from 0 to the negative height lifts the layout by exactly its measured height,
        // e.g. a 240-pixel pop-up ends at -240.
        Animation move = AnimationFactory.createVerticalTranslation(0, -mPopUpLayout.getHeight());
        
        move.setAnimationListener(new AnimationEndListener(Const.UI_ANIMATION_LIMIT) {
            @Override
            public void animationEnd() {
                Bundle data = new Bundle();
                if (mPostAction != null) {
                    data.putString(EventParams.POST_EXECUTE_ACTION, mPostAction);
                    if (mPostAction.equals(Const.POST_ACTION_SHOW_CURRENT_LOCATION)) {
                        data.putDouble(EventParams.MAP_LATITUDE, mLatitude);
                        data.putDouble(EventParams.MAP_LONGITUDE, mLongitude);
                    } else if (mPostAction.equals(Const.POST_ACTION_SHOW_HOTEL_INFO)) {
                        // Hotel and IPlace go in as Parcelables, so both types must be Parcelable
                        // for this to compile.
                        data.putParcelable(EventParams.HOTEL, mHotel);
                    } else if (mPostAction.equals(Const.POST_ACTION_SHOW_PLACE)) {
                        data.putParcelable(EventParams.PLACE, mPlace); 
                    }
                }
                EventManager.fireEvent(mEndEvent, data);
            }
        });
        
        // The start event fires before the animation begins; the end event comes from the
        // listener.
        EventManager.fireEvent(mStartEvent);
        mPopUpLayout.startAnimation(move);
    }
}
