/*
 * Caches provider logos for the whole process and delivers them to ImageViews. registerUrl starts
 * a background download for any URL not yet cached, and setLogo shows a cached logo at once or
 * queues the view under its URL. A finished download scales the image onto a white tile, adds it
 * to the cache and posts the queued views to the main thread. The cache and the queues are shared
 * between threads and are touched only while holding the instance's lock.
 */
package com.ralnetra.android.hotelfinder.map.hotels.providers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.communication.SyncImageRequest;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class ProviderLogos {
	private static final ProviderLogos INSTANCE = new ProviderLogos();

	/**
	 * Views waiting for a logo, keyed by the adjusted URL. A queue is drained only by a successful
	 * download, so a view queued for a URL that was never registered, or whose download returned
	 * null, stays here.
	 */
	private final TreeMap<String, List<ImageView>> mPending = new TreeMap<String, List<ImageView>>();

	/**
	 * Singly linked cache with the newest entry first; entries are only ever prepended.
	 */
	private LogoElement mLogoLinkedList = null;

	private ProviderLogos() {
	}

	public static ProviderLogos getInstance() {
		return INSTANCE;
	}

	public void registerUrl(final String url) {
		synchronized (this) {
			final String adjustedUrl = adjustUrl(url);
			final Bitmap logo = getLogo(adjustedUrl,mLogoLinkedList);
			if (logo == null) {
				new ImageDownloader(adjustedUrl).start();
			}
		} // synchronized
	}

	public void setLogo(final ImageView target,final String url) {
		synchronized (this) {
			final String adjustedUrl = adjustUrl(url);
			// A recycled view leaves the queue of the logo it showed before, so that download
			// does not overwrite the logo set now.
			for (final List<ImageView> pending : mPending.values()) {
				pending.remove(target);
			}
			final Bitmap logo = getLogo(adjustedUrl,mLogoLinkedList);
			if (logo != null) {
				target.setImageBitmap(logo);
			} else {
				List<ImageView> pendingForUrl = mPending.get(adjustedUrl);

				if (pendingForUrl == null) {
					pendingForUrl = new LinkedList<ImageView>();
					mPending.put(adjustedUrl,pendingForUrl);
				}

				pendingForUrl.add(target);
			}
		} // synchronized
	}

	/**
	 * Replaces every "{0}" with Const.PROVIDER_LOGO_URL_PARAM; both public methods adjust the URL
	 * first, so cache keys and queue keys match.
	 */
	private static String adjustUrl(final String providerUrl) {
		final String result = providerUrl.replace("{0}",Const.PROVIDER_LOGO_URL_PARAM);
		return result;
	}

	/**
	 * Linear scan by exact string equality; the newest matching entry wins, and null means the URL
	 * is not cached.
	 */
	private static Bitmap getLogo(final String url,final LogoElement logoList) {
		final Bitmap result;
		LogoElement logo = logoList;
		while (true) {
			if (logo == null) {
				result = null;
				break;
			}
			final String logoUrl = logo.getUrl();
			if (logoUrl.equals(url)) {
				result = logo.getImage();
				break;
			}
			logo = logo.next();
		} // while
		return result;
	}

	/**
	 * Example: width 100, height 40 and padding 5 give a 90 by 30 scaled copy drawn at (5, 5) on
	 * white, without keeping the source aspect ratio. Padding must be under half of each
	 * dimension, or the inner size is not positive.
	 */
	private static Bitmap adjustImage(final Bitmap image) {
        final Resources resources = Globals.context.getResources();
        final int width = resources.getDimensionPixelSize(R.dimen.provider_logo_width);
        final int height = resources.getDimensionPixelSize(R.dimen.provider_logo_height);
        final int padding = resources.getDimensionPixelSize(R.dimen.provider_logo_padding_side);

		final Bitmap result = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		final Canvas canvas = new Canvas(result);
		canvas.drawRect(0,0,width,height,paint);

		final int innerWidth = width - (2 * padding);
		final int innerHeight = height - (2 * padding);
		final Bitmap inner = Bitmap.createScaledBitmap(image,innerWidth,innerHeight,true);
		canvas.drawBitmap(inner,padding,padding,paint);

		return result;
	}

	private class ImageDownloader extends Thread {
		private final String mUrl;

		ImageDownloader(final String url) {
			mUrl = url;
			setPriority(MIN_PRIORITY);
		}

		@Override
		public void run() {
			final SyncImageRequest imageRequester = new SyncImageRequest(mUrl);
			final Bitmap logo = imageRequester.send();
			if (logo != null) {
				// Scaling happens before taking the lock, so other threads are not held up by it.
				final Bitmap adjustedLogo = adjustImage(logo);
				final LogoElement newElement = new LogoElement(mUrl,adjustedLogo);
				synchronized (ProviderLogos.this) {
					newElement.setNext(mLogoLinkedList);
					mLogoLinkedList = newElement;
					// Caching the logo and taking its queue happen under one lock, so a later
					// setLogo finds the logo in the cache and never queues behind a finished
					// download.
					final List<ImageView> pendingForUrl = mPending.remove(mUrl);
					if (pendingForUrl != null) {
						// Views may only be changed on the main thread, so the update is posted
						// through the main handler.
						Const.MAIN_HANDLER.post(new PendingUpdater(pendingForUrl,adjustedLogo));
					}
				} // synchronized
			}
		}

		private class PendingUpdater implements Runnable {
			private final List<ImageView> mPendingForUrl;
			private final Bitmap          mLogo;

			PendingUpdater(final List<ImageView> pendingForUrl,final Bitmap logo) {
				mPendingForUrl = pendingForUrl;
				mLogo = logo;
			}

			@Override
			public void run() {
				for (final ImageView imageView : mPendingForUrl) {
					imageView.setImageBitmap(mLogo);
				}
			}
		}
	}

	private class LogoElement {
		private final String mUrl;
		private final Bitmap mImage;
		private LogoElement mNext;

		LogoElement(final String url,final Bitmap image) {
			mUrl = url;
			mImage = image;
			mNext = null;
		}

		String getUrl() {
			return mUrl;
		}

		Bitmap getImage() {
			return mImage;
		}

		LogoElement next() {
			return mNext;
		}

		void setNext(final LogoElement next) {
			mNext = next;
		}
	}
}
