/*
 * Background thread that loads community information for one hotel. It asks the handler for data
 * in the user's locale and currency, builds an image manager from the returned URLs, merges local
 * fallback photos and review for (mId, mType), then passes the result to the data holder. When the
 * handler returns null, the holder is not reloaded. Every Throwable is caught and logged, so a
 * failure ends the thread quietly.
 */
package com.ralnetra.android.hotelfinder;

import android.graphics.Bitmap;

import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.map.community.HotelCommunityInformationData;
import com.ralnetra.android.hotelfinder.map.community.UserCommunityReviewData;
import com.ralnetra.android.hotelfinder.publish.fallback.FallbackPublisher;

import java.util.List;

public class ManagerCommunityInfoDownloader extends Thread {
    private final IUpdateHandler mUpdateHandler;
    private final CommunityInfoDataHolder mDataHolder;
    /**
     * Together with mType, this is the key used to look up fallback photos and reviews.
     */
    private final int mId;
    private final int mType;

    public interface IUpdateHandler {
        HotelCommunityInformationData requestData(final String language, final String currency);
    }

    public ManagerCommunityInfoDownloader(IUpdateHandler updateHandler,
                                          final CommunityInfoDataHolder dataHolder,
                                          final int id,
                                          final int type) {
        mUpdateHandler = updateHandler;
        mDataHolder = dataHolder;
        mId = id;
        mType = type;
    }

    @Override
    public void run() {
        try {
            final String loc = UserPreferences.getLocale();
            final String currSymbol = UserPreferences.getCurrency();
            final HotelCommunityInformationData data = mUpdateHandler.requestData(loc, currSymbol);
            if (data != null) {
                MelonImageManager imageManager = loadImageManager(data);
                // The manager may be replaced here: with no URLs it starts as null and can be
                // created from fallback photos.
                imageManager = loadFallbackData(data, imageManager);
                // imageManager is still null if there were neither URLs nor fallback photos.
                mDataHolder.reload(data, imageManager);
            }
        } catch (Throwable ex) {
            MelonLog.e(getClass().getSimpleName(), ex.getMessage(), ex);
        }
    }

    private MelonImageManager loadImageManager(final HotelCommunityInformationData data) {
        // Stays null when the URL list is null or empty.
        MelonImageManager imageManager = null;
        final List<String> imageUrls = data.getImages();
        if ((imageUrls != null) && (!imageUrls.isEmpty())) {
            imageManager = new MelonImageManager(imageUrls);
            imageManager.loadInitialImage();
        }
        return imageManager;
    }

    private MelonImageManager loadFallbackData(final HotelCommunityInformationData data, MelonImageManager imageManager) {
        // Fallback failures are caught here, so reload still happens with the URL-based data.
        try {
            imageManager = loadFallbackPhotos(imageManager);
            // Runs after the photos, so if loading photos throws, the fallback review is skipped
            // too.
            loadFallbackReview(data);
        } catch (final Throwable t) {
            MelonLog.e(getClass().getSimpleName(), t.getMessage(), t);
        }

        return imageManager;
    }

    private MelonImageManager loadFallbackPhotos(MelonImageManager imageManager) {
        final List<Bitmap> photos = FallbackPublisher.getInstance().getPhotos(mId, mType);
        if (!photos.isEmpty()) {
            if (imageManager == null) {
                // The first photo goes to the constructor and the rest are appended; with three
                // photos and no URLs, photo 0 seeds the manager and photos 1 and 2 are added,
                // giving three images.
                imageManager = new MelonImageManager(null, photos.get(0));
                final int size = photos.size();
                for (int i = 1; i < size; ++i) {
                    imageManager.addImage(photos.get(i), null);
                }
            } else {
                // An existing URL-based manager gets every fallback photo appended after its own
                // images.
                for (Bitmap b : photos) {
                    imageManager.addImage(b, null);
                }
            }
        }
        return imageManager;
    }

    private void loadFallbackReview(final HotelCommunityInformationData data) {
        final UserCommunityReviewData userReview = FallbackPublisher.getInstance().getReviews(mId, mType);
        if (userReview != null) {
            // The fallback review's rating and text replace the user review inside the downloaded
            // data before it reaches the holder.
            data.updateUserReview(userReview.getRating(), userReview.getReviewText());
        }
    }
}
