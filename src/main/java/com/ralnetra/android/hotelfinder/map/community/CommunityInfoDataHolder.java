/*
 * Keeps the community information and image manager currently shown for a hotel or location, and
 * tells registered listeners about changes by posting callbacks to Const.MAIN_HANDLER. Each setter
 * stores its value at once and then posts a notification. reload sets both values and then posts a
 * reload callback, so three notifications are posted in this order: data, images, reload. The
 * listener list is guarded by the holder's own monitor and copied each time a posted runnable
 * runs, not when it is posted. A listener registered between a setter call and the run of its
 * runnable therefore still gets that callback.
 */
package com.ralnetra.android.hotelfinder.map.community;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;

import java.util.LinkedList;
import java.util.List;

public class CommunityInfoDataHolder {

    /**
     * Callbacks run from runnables posted to Const.MAIN_HANDLER. Returning true from reload
     * unregisters that listener right after the call, so it gets that reload only once.
     */
    public static interface IChangeListener {

        public void dataChange();
        public void imagesChange();
        public boolean reload(CommunityInfoDataHolder holder);
    }

    private HotelCommunityInformationData mCommunityData;
    private MelonImageManager             mImageManager;
    /**
     * Guarded by synchronized (this) in register, remove and copy.
     */
    private final List<IChangeListener>   mListeners = new LinkedList<IChangeListener>();

    public HotelCommunityInformationData getData() {
        return mCommunityData;
    }

    /**
     * Listeners receive dataChange and imagesChange before reload, because the three runnables are
     * posted in that order.
     */
    public void reload(final HotelCommunityInformationData data,
                       final MelonImageManager imageManager) {
        setData(data);
        setImageManager(imageManager);
        notifyListenersReload();
    }

    public void setData(final HotelCommunityInformationData data) {
        mCommunityData = data;
        notifyListenersDataChanged();
    }

    public MelonImageManager getImageManager() {
        return mImageManager;
    }

    public void setImageManager(final MelonImageManager imageManager) {
        mImageManager = imageManager;
        notifyListenersImagesChanged();
    }

    public void registerListener(final IChangeListener listener) {
        synchronized (this) {
            // contains uses equals, so a listener equal to one already registered is not added
            // twice.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(final IChangeListener listener) {
        synchronized (this) {
            mListeners.remove(listener);
        }
    }

    /**
     * Read under the lock that register and remove take.
     */
    private IChangeListener[] copyListeners() {
        synchronized (this) {
            return mListeners.toArray(new IChangeListener[mListeners.size()]);
        }
    }

    private void notifyListenersDataChanged() {
        Const.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Iterating a snapshot lets a callback, or the reload loop below, remove listeners
                // without disturbing this pass. Iterating the live LinkedList during such a change
                // would throw ConcurrentModificationException.
                final IChangeListener arr[] = copyListeners();
                for (final IChangeListener listener : arr) {
                    listener.dataChange();
                }
            }
        });
    }

    private void notifyListenersImagesChanged() {
        Const.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                final IChangeListener arr[] = copyListeners();
                for (final IChangeListener listener : arr) {
                    listener.imagesChange();
                }
            }
        });
    }

    private void notifyListenersReload() {
        Const.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                final IChangeListener arr[] = copyListeners();
                for (final IChangeListener listener : arr) {
                    // A true result removes the listener from the live list while the loop keeps
                    // walking its snapshot.
                    if (listener.reload(CommunityInfoDataHolder.this)) {
                        removeListener(listener);
                    }
                }
            }
        });
    }
}
