/*
 * Ends an animation command once: when the animation finishes, the subclass's animationEnd hook
 * runs and then AnimationExecuter.notifyCommandEnd starts the next queued command. The constructor
 * arms a main-looper timer, so if the framework never calls onAnimationEnd within the given
 * milliseconds, the same end path is forced.
 */
package com.ralnetra.android.hotelfinder.animations;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;

import com.ralnetra.android.hotelfinder.logger.MelonLog;

abstract class AnimationEndListener implements Animation.AnimationListener {
	// ***************************** //
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	// ***************************** //
	private boolean mEnd;

	// ***************************** //
	AnimationEndListener(int countDown) {
		mEnd = false;
		// The countdown starts when the listener is created, not when the animation starts, so the
		// limit must cover any delay before startAnimation as well as the duration.
		startCountDown(countDown);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// mEnd ignores whichever signal comes second, the real callback or the forced timer call,
		// so the executer is advanced only once per animation.
		if (!mEnd) {
			mEnd = true;
			animationEnd();
			AnimationExecuter.notifyCommandEnd();
		}
	}

	/**
	 * Must be overriden.
	 */
	protected abstract void animationEnd();

	/**
	 * Starts invoking <b>onAnimationEnd()</b> after specified time, if
	 * synchronous call is not received until then.
	 * 
	 * @param millis
	 */
	protected void startCountDown(final int millis) {
		HANDLER.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!mEnd) {
					String message = "Animation end not called after: " + millis + "ms. Forced call is made.";
					MelonLog.i("ANIMATION", message);
					onAnimationEnd(null);
				}
			}
		}, millis);
	}
}
