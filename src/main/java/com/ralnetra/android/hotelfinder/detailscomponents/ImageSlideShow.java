/*
 * Shows the hotel photos row of the details list, either as one still photo or as a slideshow that
 * fades to a new photo on a timer. getView inflates the row and shows the manager's initial image
 * if it has one, otherwise a 16:9 loading placeholder. With more than one image, a low-priority
 * SlideShow thread fetches the next bitmap, clips and scales it off the main thread, and posts it
 * to Const.MAIN_HANDLER. The lifecycle methods start that thread once, pause it, resume it and
 * terminate it. Clicking the row opens the images screen and pauses the show.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.StringUtils;

class ImageSlideShow implements Listable {

    private static final String TAG = "IMAGE_SLIDE_SHOW";

    private final MelonImageManager mImageManager;

    /**
     * Created only when the manager holds more than one image, so every use is guarded by a null
     * check. A Java Thread can be started only once, which is why mStarted and the NEW state are
     * checked before start.
     */
    private SlideShow mSlideShow;

    /**
     * The view fields stay null until getView runs, and the show may be started before that, which
     * is why ImageChanger checks mImage first.
     */
    private View mLayout;

    private TextView mLoading;

    private ImageView mImage;

    private ImageView mArrow;

    /**
     * Set under the lock on this object by loadInitialResources and resumeScheduledActions, so the
     * two cannot both call start.
     */
    private boolean mStarted = false;

    ImageSlideShow(final MelonImageManager imageManager) {
        mImageManager = imageManager;
        if (imageManager.size() > 1) {
            mSlideShow = new SlideShow();
        }
    }

    @Override
    public View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
        mLayout = inflater.inflate(getViewType(), parent, false);
        mLoading = (TextView) mLayout.findViewById(R.id.hotel_details_photos_loading);
        mImage = (ImageView) mLayout.findViewById(R.id.hotel_details_photos_current_photo);
        mArrow = (ImageView) mLayout.findViewById(R.id.hotel_details_photos_arrow);
        setUpView();
        return mLayout;
    }

    @Override
    public int getViewType() {
        return R.layout.images_slide_show;
    }

    @Override
    public void onClick(final View view, final ActivityMain activity) {
        activity.addHotelDetailsImages(view, mImageManager);
        if (mSlideShow != null) {
            mSlideShow.pauseShow();
        }
    }

    @Override
    public void refreshPrice(final String targetCurrency) {
        //This list of views does not contain price related stuff
    }

    @Override
    public void updatePriceDetails(final View layout) {
        //This list of views does not contain price related stuff
    }

    @Override
    public void resetTextualData(final View view) {
        //There are no textual data to reset here
    }

    /**
     * Reloads the manager's cache on every call, including resumes, whereas resumeScheduledActions
     * loads it only before the first start. After releaseResources the thread is no longer NEW, so
     * these calls reach only resumeShow and the show does not restart.
     */
    public void loadInitialResources() {
        synchronized (this) {
            if (mSlideShow != null) {
                mImageManager.loadCache();
                if (!mStarted && mSlideShow.getState() == Thread.State.NEW) {
                    mStarted = true;
                    mSlideShow.start();
                }
                else {
                    mSlideShow.resumeShow();
                }
            }
        }
    }

    /**
     * Not synchronized, because it only sets a volatile flag. The thread acts on it at its next
     * loop pass, and the checks in changePhoto and ImageChanger keep an already fetched photo from
     * being shown.
     */
    public void pauseScheduledActions() {
        if (mSlideShow != null) {
            mSlideShow.pauseShow();
        }
    }

    public void resumeScheduledActions() {
        synchronized (this) {
            if (mSlideShow != null) {
                if (!mStarted && mSlideShow.getState() == Thread.State.NEW) {
                    mStarted = true;
                    mImageManager.loadCache();
                    mSlideShow.start();
                }
                else {
                    mSlideShow.resumeShow();
                }
            }
        }
    }

    /**
     * terminateShow clears the loop flag and wakes a paused thread. The thread stops at its next
     * loop check.
     */
    public void releaseResources() {
        if (mSlideShow != null) {
            mSlideShow.terminateShow();
        }
        mImageManager.clearCache();
    }

    private void setUpView() {
        // A ready initial image is shown at once. Otherwise the placeholder is sized, and with
        // several images the first changePhoto fills the empty ImageView through ImageChanger's
        // no-drawable branch. Only a single-image manager, which has no slideshow, needs the
        // one-shot InitialLoader.
        final Bitmap initial = mImageManager.getInitialImage();
        if (initial != null) {
            final Bitmap bm = adjustImage(initial);
            setInitialImage(bm);
        }
        else {
            setLoadingSize();
            if (mSlideShow == null && mImageManager.size() == 1) {
                new InitialLoader().start();
            }
        }
    }

    /**
     * Clips to a centered 16:9 rectangle, then scales to the screen width. It runs on a worker
     * thread in InitialLoader and SlideShow, and on the calling thread in setUpView.
     */
    private Bitmap adjustImage(Bitmap bm) {
        bm = MelonBitmapFactory.clipTo16To9CenteredRectangle(bm);
        final int width = Device.getScreenWidthPixels();
        bm = MelonBitmapFactory.scaleToWidth(bm, width);
        return bm;
    }

    private void setInitialImage(final Bitmap initial) {
        mImage.setImageBitmap(initial);
        mArrow.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
        mLoading.setVisibility(View.INVISIBLE);
    }

    private void setLoadingSize() {
        final int width = Device.getScreenWidthPixels();
        // The 16:9 height for the screen width, truncated: a 1080 px wide screen gives 1080 * 9 /
        // 16 = 607.5, so 607 px.
        final int height = (int) (width * 9F / 16F);
        mLoading.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * Loads image 0 off the main thread and posts the result back, because views may only be
     * touched on the main thread. A null bitmap leaves the loading text in place.
     */
    private class InitialLoader extends Thread {

        @Override
        public void run() {
            final Bitmap initial = mImageManager.get(0);
            if (initial != null) {
                final Bitmap bitmap = adjustImage(initial);
                Const.MAIN_HANDLER.post(new ImageSetter(bitmap));
            }
        }

        private class ImageSetter implements Runnable {

            private final Bitmap mBitmap;

            ImageSetter(final Bitmap bm) {
                mBitmap = bm;
            }

            @Override
            public void run() {
                setInitialImage(mBitmap);
            }

        }

    }

    private class SlideShow extends Thread {

        /**
         * Both flags are volatile because the worker thread, the main-thread runnables and the
         * lifecycle callers read and write them without always holding a lock.
         */
        private volatile boolean mActive = true;

        private volatile boolean mWait = false;

        public SlideShow() {
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            while (mActive) {
                try {
                    // The pause is checked once per cycle. After a resume, the loop starts over and
                    // the next photo is shown right away, without the 3 s sleep; after a terminate
                    // it ends.
                    if (mWait) {
                        pauseShowThread();
                        continue;
                    }
                    changePhoto();
                    //noinspection BusyWait
                    sleep(Const.PHOTO_SLIDE_CHANGE_PERIOD);
                }
                catch (final Throwable throwable) {
                    // An exception from a photo change or an interrupted sleep is only logged, and
                    // the loop keeps running while mActive is true.
                    MelonLog.e(TAG, StringUtils.getStackTrace(throwable));
                }
            }
        }

        /**
         * Sets mActive under the lock and notifies, so a thread blocked in pauseShowThread wakes
         * and the loop ends. A thread that is sleeping ends only after its current period.
         */
        void terminateShow() {
            synchronized (this) {
                mActive = false;
                notify();
            }
        }

        void pauseShow() {
            mWait = true;
        }

        /**
         * notify goes out only when the thread is blocked in wait and the show is paused. mWait is
         * cleared in either case, so a resume while the thread sleeps just lets the next loop pass
         * show a photo.
         */
        void resumeShow() {
            synchronized (this) {
                if (getState() == Thread.State.WAITING && mWait) {
                    notify();
                }
                mWait = false;
            }
        }

        private void pauseShowThread() {
            synchronized (this) {
                try {
                    // Checked under the lock that resumeShow and terminateShow take, so a resume
                    // or terminate that came before this point is not missed.
                    if (mWait && mActive) {
                        wait();
                    }
                }
                catch (final Throwable throwable) {
                    MelonLog.e(TAG, StringUtils.getStackTrace(throwable));
                }
            }
        }

        /**
         * A null from next() skips this cycle. mActive and mWait are checked before and after
         * adjustImage, because clipping and scaling take time and the show may be paused or ended
         * meanwhile.
         */
        private void changePhoto() {
            Bitmap bm = mImageManager.next();
            if (bm != null && mActive && !mWait) {
                bm = adjustImage(bm);
                if (mActive && !mWait) {
                    Const.MAIN_HANDLER.post(new ImageChanger(bm));
                }
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + '@' + hashCode();
        }

        private class ImageChanger implements Runnable {

            private final Bitmap mNewBitmap;

            ImageChanger(final Bitmap bm) {
                mNewBitmap = bm;
            }

            @Override
            public void run() {
                // This runs on the main thread some time after the post, so the flags are checked
                // again. An ImageView with no drawable yet, as when getView found no initial
                // image, gets the photo directly through setInitialImage, without a fade.
                if (mImage != null && mActive && !mWait) {
                    if (mImage.getDrawable() == null) {
                        setInitialImage(mNewBitmap);
                    }
                    else {
                        changeImage();
                    }
                }
            }

            /**
             * Fades the old photo out over UI_ANIMATION_DURATION, swaps the bitmap at the end and
             * fades the new one in, two durations in all. A pause or stop during the fade-out
             * skips the swap and the fade-in, so the old bitmap stays.
             */
            private void changeImage() {
                final AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
                animation1.setDuration(Const.UI_ANIMATION_DURATION);
                animation1.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(final Animation animation) {
                        //Does not matter
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                        //Does not matter
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        if (mActive && !mWait) {
                            mImage.setImageBitmap(mNewBitmap);
                            final AlphaAnimation animation2 = new AlphaAnimation(0f, 1f);
                            animation2.setDuration(Const.UI_ANIMATION_DURATION);
                            mImage.startAnimation(animation2);
                        }
                    }

                });
                mImage.startAnimation(animation1);
            }

            @Override
            public String toString() {
                return getClass().getSimpleName() + '@' + hashCode();
            }

        }

    }

}
