/*
 * Builds the intro screen: two buttons forward clicks to the host activity and log an analytics
 * event, and a background thread rotates promotion cards inside the layout. onStart registers for
 * PROMOTIONS_DOWNLOAD_END and starts a loader, each such event replaces the loader with a new one,
 * and onStop unregisters and terminates it. The loader thread reads the promotion list and image
 * manager, then posts UI building to the main looper. It then loops, posting a slide to the next
 * card every PROMOTION_SWITCH_PERIOD, but after a user swipe it skips one switch. Swipes and taps
 * on the promotions area are turned into callbacks by a GestureDetector, and a non-null bullets
 * array marks the cards as built.
 */
package com.ralnetra.android.hotelfinder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.detailscomponents.ISimpleImageManager;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.promotions.Promotions;
import com.ralnetra.android.hotelfinder.promotions.PromotionsManager;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.List;

public class FragmentIntro extends BaseFragment {

    private Button mFind;
    private Button mLookAroundYou;
    private TextView mMoto;

    private View mLayout;

    private PromotionsLoader mPromotionsLoader;


    /**
     * No arguments Bundle is attached, so the fragment takes no setup data from the caller.
     */
    static FragmentIntro newInstance() {
        FragmentIntro fragmentIntro = new FragmentIntro();

        return fragmentIntro;
    }

    @Override
    public View createView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState)
    {
        // Kept in a field because each new loader looks up the promotions container inside this
        // view.
        mLayout = inflater.inflate(R.layout.fragment_intro, container, false);

        // The cast requires the host to be ActivityMain; both click listeners capture this
        // reference.
        final ActivityMain activity = ((ActivityMain) getActivity());
        setUpLookAroundYou(mLayout, activity);
        setUpFindHotels(mLayout, activity);

        // Must run before resetTextualData, which writes to the three fields filled here.
        loadTextualComponents(mLayout);
        resetTextualData();

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered before the first loader starts, so a download ending after
        // this point triggers a fresh load.
        EventManager.registerListener(this, EventType.PROMOTIONS_DOWNLOAD_END);

        startPromotionsLoading();
    }

    @Override
    public void notifyForEvent(EventType event, Bundle data) {
        switch (event) {
            case PROMOTIONS_DOWNLOAD_END:
                // A finished download restarts the loader so it reads the new list and images;
                // startPromotionsLoading flags the old loader first.
                startPromotionsLoading();
                break;

            default:
                super.notifyForEvent(event, data);
        }
    }

    @Override
    public void onStop() {
        EventManager.removeListener(this, EventType.PROMOTIONS_DOWNLOAD_END);

        // terminate only clears a flag, so the old thread may still finish its current pause;
        // nulling the field stops a later startPromotionsLoading from touching it.
        if (mPromotionsLoader != null) {
            mPromotionsLoader.terminate();
            mPromotionsLoader = null;
        }

        super.onStop();
    }


    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.preDrawIntro();
    }

    @Override
    protected void resetTextualData() {
        // Reapplies the resource strings, so it depends on loadTextualComponents having filled the
        // fields.
        mMoto.setText(R.string.moto);
        mFind.setText(R.string.find_hotels);
        mLookAroundYou.setText(R.string.look_around_you);
    }

    private void setUpLookAroundYou(View layout, final ActivityMain activity) {
        View lookAroundYou = layout.findViewById(R.id.f_intro_look_around_you);
        lookAroundYou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onIntroLookAroundYouClick();
                FlurryAgent.logEvent("Click Your location");
            }
        });
    }

    private void setUpFindHotels(View layout, final ActivityMain activity) {
        View findHotels = layout.findViewById(R.id.f_intro_find_hotels);
        findHotels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onIntroFindHotelsClick();
                FlurryAgent.logEvent("Click Your next trip");
            }
        });
    }

    private void loadTextualComponents(View layout) {
        mMoto = (TextView) layout.findViewById(R.id.f_intro_moto);
        mFind = (Button) layout.findViewById(R.id.f_intro_find_hotels);
        mLookAroundYou = (Button) layout.findViewById(R.id.f_intro_look_around_you);
    }

    private void startPromotionsLoading() {
        if (mPromotionsLoader != null) {
            // The old thread is only flagged, not joined, so it can still be inside its pause
            // while the new one starts.
            mPromotionsLoader.terminate();
        }

        // The new loader's constructor installs its own touch listener on the promotions view,
        // replacing the old loader's, so gestures reach only the newest loader.
        mPromotionsLoader = new PromotionsLoader(mLayout);
        mPromotionsLoader.start();
    }


    private class PromotionsLoader extends Thread {
        /**
         * Bound to the main looper; every view change made on behalf of the worker thread is
         * posted through it.
         */
        private final Handler mHandler;

        /**
         * Unlike the fragment field of the same name, this is only the promotions container.
         */
        private View mLayout;
        private List<Promotions.Promotion> mPromotions;
        private ISimpleImageManager mImageManager;
        /**
         * Filled on the main thread by UIIniter; null means the cards are not built yet, and its
         * length equals the promotion count and bounds mIndex.
         */
        private ImageView[] mBullets;
        /**
         * Index of the promotion shown in the current card, and the one a tap opens.
         */
        private int mIndex;
        /**
         * Two card holders: mPrevious is refilled with the outgoing promotion and slides out while
         * mCurrent is refilled with the incoming one and slides in.
         */
        private PromotionViewHolder mPrevious;
        private PromotionViewHolder mCurrent;
        private boolean mActive;
        /**
         * Set by a swipe on the main thread and consumed by the run loop to skip one automatic
         * switch.
         */
        private boolean mManualSwitch;


        PromotionsLoader(View layout) {
            mHandler = new Handler(Looper.getMainLooper());
            mIndex = 0;
            mActive = true;
            mManualSwitch = false;
            mLayout = layout.findViewById(R.id.f_intro_promotions);
            mLayout.setOnTouchListener(new OnSwipeTouchListener() {
                @Override
                public void onSwipeLeft() {
                    // mBullets stays null until this loader has shown its promotions; until then
                    // touches are ignored.
                    if (mBullets != null) {
                        showNext();
                        moveRightToLeft();
                        mManualSwitch = true;
                    }
                }

                @Override
                public void onSwipeRight() {
                    if (mBullets != null) {
                        showPrevious();
                        moveLeftToRight();
                        mManualSwitch = true;
                    }
                }

                @Override
                public void onClick() {
                    ActivityMain activity = ((ActivityMain) getActivity());
                    if (activity != null && mBullets != null) {
                        // mIndex was advanced by the last showNext or showPrevious, so this is the
                        // promotion currently on screen.
                        Promotions.Promotion promotion = mPromotions.get(mIndex);
                        String url = promotion.getUrl();
                        activity.onPromotionSelected(mLayout, url);
                    }
                }
            });
        }

        @Override
        public void run() {
            try {
                mPromotions = PromotionsManager.getPromotions();
                mImageManager = PromotionsManager.getImageManager();

                // For a null or empty list UIIniter is never posted, so this loader shows nothing
                // and the thread ends at once.
                if (mPromotions != null && mPromotions.size() > 0) {
                    setUpPromotions();

                    // A single promotion has nothing to rotate, so the thread ends after the first
                    // pause.
                    if (mPromotions.size() > 1) {
                        // With period P and no swipes, a switch happens every P. A swipe sets the
                        // flag during a pause; the next pass clears it and waits another P, so the
                        // next automatic switch comes between P and 2P after the swipe.
                        while (mActive) {
                            if (!mManualSwitch) {
                                switchPromotion();
                            } else {
                                mManualSwitch = false;
                                makeSwitchPause();
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                // Catching Throwable means any failure ends this thread with a log entry instead
                // of propagating out of run.
                MelonLog.e(getClass().getSimpleName(), StringUtils.getStackTrace(ex));
            }
        }

        void terminate() {
            // Does not interrupt or notify, so the loop sees the cleared flag only after its
            // current wait returns.
            mActive = false;
        }

        private void setUpPromotions() {
            // Posts to the same handler run in order, so this build runs before any switch posted
            // later; the pause gives it a period before the first slide.
            mHandler.post(new UIIniter());
            makeSwitchPause();
        }

        private void switchPromotion() {
            // showNext changes views and mIndex, so it runs on the main thread while the worker
            // only schedules it and sleeps.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNext();
                    moveRightToLeft();
                }
            });
            makeSwitchPause();
        }

        private void makeSwitchPause() {
            try {
                synchronized (this) {
                    // Waits on the loader's own monitor with a timeout; no code here notifies it,
                    // so each pause lasts the full period unless the thread is interrupted.
                    wait(Const.PROMOTION_SWITCH_PERIOD);
                }
            } catch (InterruptedException ex) {
                // An interrupt is only logged; the caller's loop carries on.
                MelonLog.e(getClass().getSimpleName(), StringUtils.getStackTrace(ex));
            }
        }

        private int nextIndex() {
            mIndex++;
            // Wraps forward: with three promotions, index 2 becomes 0.
            if (mIndex >= mBullets.length) {
                mIndex = 0;
            }

            return mIndex;
        }

        private int prevIndex() {
            mIndex--;
            // Wraps backward: with three promotions, index 0 becomes 2.
            if (mIndex < 0) {
                mIndex = mBullets.length - 1;
            }

            return mIndex;
        }

        private void showNext() {
            int previous = mIndex;
            int current = nextIndex();

            // The outgoing card is refilled with the old promotion and the incoming card with the
            // new one, so the animation shows the old content leaving and the new arriving.
            setUpViews(mPrevious, previous);
            setUpViews(mCurrent, current);
            switchBullets(previous, current);
        }

        private void showPrevious() {
            int previous = mIndex;
            int current = prevIndex();

            setUpViews(mPrevious, previous);
            setUpViews(mCurrent, current);
            switchBullets(previous, current);
        }

        private void switchBullets(int previous, int current) {
            // When previous equals current, as with one promotion, the selected image wins because
            // it is set second.
            mBullets[previous].setImageResource(R.drawable.circle);
            mBullets[current].setImageResource(R.drawable.circle_select);
        }

        private void setUpViews(PromotionViewHolder viewsHolder, int index) {
            // The same index goes into the promotion list and the image manager, so both must hold
            // items in the same order.
            Promotions.Promotion promotion = mPromotions.get(index);
            Bitmap image = mImageManager.get(index);

            viewsHolder.description.setText(promotion.getDescription());
            viewsHolder.buttonLabel.setText(promotion.getButtonLabel());
            viewsHolder.image.setImageBitmap(image);
        }


        private void moveRightToLeft() {
            // A next-step slide: the old card leaves to the left while the new card enters from
            // the right.
            moveOutRightToLeft(mPrevious.layout);
            moveInRightToLeft(mCurrent.layout);
        }

        private void moveLeftToRight() {
            moveOutLeftToRight(mPrevious.layout);
            moveInLeftToRight(mCurrent.layout);
        }

        private void moveOutRightToLeft(View view) {
            // Deltas are fractions of the view's own width: 0 to -1 moves it one full width to the
            // left.
            translateHorizontally(view, 0f, -1f);
        }

        private void moveInRightToLeft(View view) {
            translateHorizontally(view, 1f, 0f);
        }

        private void moveOutLeftToRight(View view) {
            translateHorizontally(view, 0f, 1f);
        }

        private void moveInLeftToRight(View view) {
            translateHorizontally(view, -1f, 0f);
        }

        private void translateHorizontally(View view, float fromXDelta, float toXDelta) {
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, fromXDelta,
                    TranslateAnimation.RELATIVE_TO_SELF, toXDelta,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0
            );
            // Fill-after is not set, so when the 500 ms animation ends the view returns to its
            // laid-out position.
            animation.setDuration(500);
            view.startAnimation(animation);
        }


        private class UIIniter implements Runnable {
            @Override
            public void run() {
                try {
                    initUI();
                } catch (Throwable ex) {
                    MelonLog.e(getClass().getSimpleName(), ex.getMessage(), ex);
                }
            }

            private void initUI() {
                // Skips the build if the loader was terminated before this post ran, or if the
                // fragment is detached, since getResources and getActivity below need an attached
                // fragment.
                if (mActive && isAdded()) {
                    View layout = mLayout;
                    layout.setVisibility(View.VISIBLE);

                    LinearLayout bullets = (LinearLayout) layout.findViewById(R.id.f_intro_promotions_bullets);

                    int size = mPromotions.size();
                    ImageView[] imageViews = new ImageView[size];
                    int padding = getResources().getDimensionPixelSize(R.dimen.promotion_bullets_padding);

                    // Clears bullets left by an earlier loader before adding this loader's set.
                    bullets.removeAllViews();

                    // Bullet 0 starts selected to match promotion 0, which is placed in the
                    // current card below.
                    loadBullet(0, R.drawable.circle_select, padding, bullets, imageViews);
                    for (int i = 1; i < size; i++) {
                        loadBullet(i, R.drawable.circle, padding, bullets, imageViews);
                    }

                    // Assigned only after every bullet exists; this turns on touch handling and
                    // lets the index helpers use its length.
                    mBullets = imageViews;

                    mPrevious = loadPreviousPromotionViews(layout);
                    mCurrent = loadCurrentPromotionViews(layout);

                    // Only the current card is filled now; the previous card gets content at the
                    // first switch.
                    setUpViews(mCurrent, 0);
                }
            }

            private void loadBullet(int i, int imageViewId, int padding, LinearLayout bullets, ImageView[] imageViews) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(imageViewId);
                imageView.setPadding(padding, padding, padding, padding);
                imageViews[i] = imageView;
                bullets.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            private PromotionViewHolder loadPreviousPromotionViews(View layout) {
                PromotionViewHolder views = new PromotionViewHolder();
                views.layout = layout.findViewById(R.id.f_intro_promotions_previous);
                views.buttonLabel = (TextView) layout.findViewById(R.id.f_intro_promotions_previous_button_label);
                views.description = (TextView) layout.findViewById(R.id.f_intro_promotions_previous_desc);
                views.image = loadPromotionImageView(layout, R.id.f_intro_promotions_previous_image);

                return views;
            }

            private PromotionViewHolder loadCurrentPromotionViews(View layout) {
                PromotionViewHolder views = new PromotionViewHolder();
                views.layout = layout.findViewById(R.id.f_intro_promotions_current);
                views.buttonLabel = (TextView) layout.findViewById(R.id.f_intro_promotions_current_button_label);
                views.description = (TextView) layout.findViewById(R.id.f_intro_promotions_current_desc);
                views.image = loadPromotionImageView(layout, R.id.f_intro_promotions_current_image);

                return views;
            }

            private ImageView loadPromotionImageView(View layout, int id) {
                ImageView imageView = (ImageView) layout.findViewById(id);
                // The image is a square of one third of the screen width, so a 1080 px wide screen
                // gives 360 by 360 px.
                int width = Device.getScreenWidthPixels() / 3;
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));

                return imageView;
            }
        }

        private class PromotionViewHolder {
            TextView description;
            TextView buttonLabel;
            ImageView image;
            View layout;
        }

        /**
         * Turns raw touches into swipe and tap callbacks; each callback defaults to doing nothing,
         * so a subclass overrides only the ones it needs.
         */
        public abstract class OnSwipeTouchListener implements View.OnTouchListener {
            private final GestureDetector mGestureDetector;

            public OnSwipeTouchListener() {
                mGestureDetector = new GestureDetector(Globals.context, new GestureListener());
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Because onDown returns true, the first touch is reported as handled and the view
                // keeps receiving the rest of the gesture.
                return mGestureDetector.onTouchEvent(event);
            }

            public void onSwipeRight() {}

            public void onSwipeLeft() {}

            public void onSwipeTop() {}

            public void onSwipeBottom() {}

            public void onClick() {}


            private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

                /**
                 * Distance is measured in pixels and velocity in pixels per second, as
                 * GestureDetector reports them.
                 */
                private static final int SWIPE_THRESHOLD = 100;
                private static final int SWIPE_VELOCITY_THRESHOLD = 100;

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true claims the gesture at its first touch; otherwise the fling
                    // and tap callbacks below would not be reached.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Fires as soon as a tap lifts, without waiting to rule out a double tap.
                    onClick();
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1,
                                       MotionEvent e2,
                                       float velocityX,
                                       float velocityY) {
                    try {
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();
                        // The dominant axis decides the direction: dx -150 and dy 40 is
                        // horizontal, and negative dx means a left swipe if its speed passes the
                        // threshold.
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            horizontalSwipe(diffX, velocityX);
                        } else {
                            verticalSwipe(diffY, velocityY);
                        }

                    } catch (Exception ex) {
                        // Any exception while measuring is logged and the fling is ignored.
                        MelonLog.e(getClass().getSimpleName(), StringUtils.getStackTrace(ex));
                    }
                    // Returns false even when a swipe callback ran.
                    return false;
                }

                private void horizontalSwipe(float diffX, float velocityX) {
                    // Both distance and speed must exceed 100, so a slow drag or a short flick
                    // produces no callback.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                }

                private void verticalSwipe(float diffY, float velocityY) {
                    // The listener in the constructor overrides neither vertical callback, so for
                    // this view vertical flings do nothing.
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
            }
        }
    }
}
