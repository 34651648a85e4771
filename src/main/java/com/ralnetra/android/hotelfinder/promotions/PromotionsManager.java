/*
 * Keeps the promotion list and its images in static fields for the UI, starting with two built-in
 * promotions whose pictures come from app drawables, and replaces both with server data from a
 * background thread. A download starts on request or when the map center moves past a set distance
 * from the last download position; the class lock and the mDownloader field allow one downloader
 * at a time. The downloader fetches the list, then every image in parallel, and waits for all of
 * them. It then swaps the fields, posts an end event to the main thread and frees the slot.
 */
package com.ralnetra.android.hotelfinder.promotions;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.detailscomponents.ISimpleImageManager;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.Distance;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PromotionsManager {
    private static final String TAG = "PROMOTIONS";
    private static final MelonImageManager.ImageAdjuster ADJUSTER = new PromotionsImageAdjuster();
    /**
     * Static initializers run when the class is first used, so until a download succeeds the UI
     * gets the two built-in entries.
     */
    private static List<Promotions.Promotion> mPromotions = loadPredefinedPromotions();
    private static ISimpleImageManager mImageManager = loadPredefinedImages();
    /**
     * Non-null while a download runs; set and cleared only under the class lock, which makes it
     * the single-download guard.
     */
    private static PromotionsDownloader mDownloader;

    /**
     * Position of the last finished attempt, successful or not. Before any attempt both hold the
     * default 0.0, so the first map check measures from latitude 0, longitude 0.
     */
    private static double mLastLatitude;
    private static double mLastLongitude;

    public static List<Promotions.Promotion> getPromotions() {
        return mPromotions;
    }

    public static ISimpleImageManager getImageManager() {
        return mImageManager;
    }

    /**
     * Uses the last saved user location; a call while a download runs does nothing.
     */
    public synchronized static void downloadPromotionsData() {
        if (mDownloader == null) {
            double latitude = UserPreferences.getLastLocationLatitude();
            double longitude = UserPreferences.getLastLocationLongitude();

            mDownloader = new PromotionsDownloader(latitude, longitude);
            mDownloader.start();
        }
    }

    /**
     * Moves during a download are dropped, not queued; the next move afterwards is compared with
     * the position that download used.
     */
    public synchronized static void mapLocationChanged(double latitudeOnMapCenter, double longitudeOnMapCenter) {
        if (mDownloader != null) {
            return;
        }

        double distance = Distance.calculateDistance(mLastLatitude, mLastLongitude, latitudeOnMapCenter, longitudeOnMapCenter);
        if (distance > Const.DIASTANCE_FOR_REDOWNLOADING_PROMOTIONS) {
            mDownloader = new PromotionsDownloader(latitudeOnMapCenter, longitudeOnMapCenter);
            mDownloader.start();
        }
    }

    /**
     * Order matters: entries 0 and 1 pair with predefined_promotion_0 and predefined_promotion_1
     * in loadPredefinedImages.
     */
    private static List<Promotions.Promotion> loadPredefinedPromotions() {
        LinkedList<Promotions.Promotion> promotions = new LinkedList<Promotions.Promotion>();
        promotions.add(new Promotions.Promotion(
                "Local travel info - everything you need to know",
                "http://images.travelservice.example/Server/1/51-London_Local-Travel-Info.jpg",
                "Off to London?",
                "http://promo.travelservice.example/{0}/promo.aspx?platform={1}&token=NjAwY2Y5MmEtMDU1MC00YjBhLWIxODEtZTcwYWE1YzhjNTRjX0dCUF9lbg==h4d"
        ));
        promotions.add(new Promotions.Promotion(
                "Dare to try?",
                "http://images.travelservice.example/Server/1/28-London_Eat%20and%20Drrink.jpg",
                "The most typical British meals",
                "http://promo.travelservice.example/{0}/promo.aspx?platform={1}&token=YmFhZjAxZjMtYTgxYi00MGMxLWFhMTMtNzI2Zjk1NzljNThjX0dCUF9lbg==h4d"
        ));

        return promotions;
    }

    private static ISimpleImageManager loadPredefinedImages() {
        return new ISimpleImageManager() {
            @Override
            public Bitmap get(int index) {
                Bitmap image;
                Resources res = Globals.context.getResources();
                // Any index other than 0 gets the second drawable, so get(1) and get(5) give the
                // same picture; each call decodes the resource again.
                if (index == 0) {
                    image = BitmapFactory.decodeResource(res, R.drawable.predefined_promotion_0);
                } else {
                    image = BitmapFactory.decodeResource(res, R.drawable.predefined_promotion_1);
                }

                return ADJUSTER.adjust(image);
            }
        };
    }

    private static class PromotionsDownloader extends Thread {
        private final double mLatitude;
        private final double mLongitude;

        PromotionsDownloader(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        public void run() {
            try {
                List<Promotions.Promotion> promotions = loadPromotions(mLatitude, mLongitude);
                // An empty result, which also covers a null response from loadPromotions, keeps
                // the current list and images. The image manager is replaced before the list.
                if (!promotions.isEmpty()) {
                    mImageManager = loadImageManager(promotions);
                    mPromotions = promotions;
                }
            } catch (Throwable t) {
                MelonLog.e(TAG, StringUtils.getStackTrace(t));
                RemoteLogger.log(t, null, "The download of promotions data has failed");
            } finally {
                // Posted in finally, so listeners get the end event after success, empty result
                // and failure alike.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new DownloadNotifier());
                // Clearing the field allows the next download. The reference position is updated
                // even after a failure, under the lock that mapLocationChanged holds.
                synchronized (PromotionsManager.class) {
                    mDownloader = null;
                    mLastLatitude = mLatitude;
                    mLastLongitude = mLongitude;
                }
            }
        }

        private static List<Promotions.Promotion> loadPromotions(double latitude, double longitude) {
            RequestPromotions request = new RequestPromotions(latitude, longitude);
            Promotions promotions = request.send();
            List<Promotions.Promotion> promotionItems;
            if (promotions != null) {
                promotionItems = promotions.getPromotions();
            } else {
                promotionItems = new ArrayList<Promotions.Promotion>();
            }

            return promotionItems;
        }

        private static MelonImageManager loadImageManager(List<Promotions.Promotion> promotions) {
            MelonImageManager imageManager = null;
            if (promotions != null && !promotions.isEmpty()) {
                // Sized to the number of promotions; each ImageDownloader counts down once in its
                // finally block, even when its download throws, so await returns once all have
                // finished. If await is interrupted, the error is logged and the partly loaded
                // manager is still returned.
                CountDownLatch latch = new CountDownLatch(promotions.size());

                List<String> imageUrls = new ArrayList<String>();
                for (Promotions.Promotion promotion : promotions) {
                    imageUrls.add(promotion.getImageUrl());
                }
                imageManager = new MelonImageManager(imageUrls, PromotionsManager.ADJUSTER);
                for (int i = 0; i < imageManager.size(); i++) {
                    new ImageDownloader(imageManager, i, latch).start();
                }

                try {
                    latch.await();
                } catch (Throwable t) {
                    MelonLog.wtf(TAG, StringUtils.getStackTrace(t));
                }
            }

            return imageManager;
        }

        private static class DownloadNotifier implements Runnable {
            @Override
            public void run() {
                EventManager.fireEvent(EventType.PROMOTIONS_DOWNLOAD_END);
            }
        }

        private static class ImageDownloader extends Thread {
            private final MelonImageManager mImageManager;
            private final int mIndex;
            private final CountDownLatch mLatch;

            ImageDownloader(MelonImageManager imageManager, int index, CountDownLatch latch) {
                mImageManager = imageManager;
                mIndex = index;
                mLatch = latch;
            }

            @Override
            public void run() {
                try {
                    // The returned bitmap is discarded here; failures are only logged.
                    mImageManager.get(mIndex);
                } catch (Throwable t) {
                    MelonLog.e(TAG, "Failed promotion image download", t);
                } finally {
                    mLatch.countDown();
                }
            }
        }
    }

    private static class PromotionsImageAdjuster implements MelonImageManager.ImageAdjuster {
        @Override
        public Bitmap adjust(Bitmap image) {
            // On a 1080-pixel-wide screen width is 360: an image is clipped to a centered 360x360
            // square, and a null image is replaced by a blank bitmap 360 wide and 1 high.
            int width = Device.getScreenWidthPixels() / 3;

            return image != null ? MelonBitmapFactory.clipCenteredRectangle(image, width, width) : MelonBitmapFactory.createBlankBitmap(width, 1);
        }
    }
}
