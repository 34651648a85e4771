// Stand-in for the SlidingMenu library: a frame holding the menu ("behind") view under the
// content ("above") view. Showing the menu moves the content right by the menu's width.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;

    private final FrameLayout mAbove;

    private final float mEdge;

    private final int mTouchSlop;

    private boolean mSlidingEnabled = true;

    private boolean mMenuShowing;

    private float mDownX;

    private OnOpenListener mOpenListener;

    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        // Invisible rather than gone, so the menu is laid out while it is hidden.
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEdge = 48 * getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    public void setBehindWidthRes(int resId) {
        mBehind.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(resId), LayoutParams.MATCH_PARENT));
    }

    /**
     * Turns the gestures on or off: a drag to the right from the left edge opens the menu, a touch
     * on the content beside the open menu closes it. showMenu and showContent work either way.
     */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public void showMenu() {
        if (mMenuShowing) {
            return;
        }
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        final int width = mBehind.getLayoutParams().width;
        mAbove.setTranslationX(width > 0 ? width : getWidth());
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
    }

    public void showContent() {
        if (!mMenuShowing) {
            return;
        }
        mMenuShowing = false;
        mAbove.setTranslationX(0);
        mBehind.setVisibility(INVISIBLE);
        if (mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mSlidingEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            if (mMenuShowing && mDownX >= mAbove.getTranslationX()) {
                showContent();
                return true;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mMenuShowing
                && mDownX < mEdge && event.getX() - mDownX > mTouchSlop) {
            showMenu();
            return true;
        }
        return false;
    }

    /** Reached when no child takes the touch: an edge touch is kept, so its drag comes here too. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return mSlidingEnabled && !mMenuShowing && mDownX < mEdge;
        }
        return onInterceptTouchEvent(event);
    }
}
