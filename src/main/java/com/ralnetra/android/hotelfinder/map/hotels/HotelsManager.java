/*
 * Keeps the app's one shared list of hotels around a map center and refreshes it on a background
 * thread. Between onResume and onPause it listens for camera moves, search selections, currency
 * changes and locale changes. A large enough move, or any locale change, starts a HotelsUpdater,
 * which fetches data through HotelsSOAPRequest and installs the hotels, currencies and providers.
 * The list, the center and the running updater are guarded by the manager's monitor. Only the
 * updater still stored in mRunningUpdate applies its result, and it announces the end of the
 * download on the main thread.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.currencies.Currencies;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.events.IEventListener;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.globals.PriceRange;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.map.hotels.providers.Providers;
import com.ralnetra.android.hotelfinder.util.Distance;
import com.ralnetra.android.hotelfinder.util.ILifecycle;

import java.util.List;

public class HotelsManager implements IEventListener, ILifecycle {

  /**
   * Created when the class loads; the private constructor leaves getInstance as the only way to
   * reach it.
   */
  private static final HotelsManager INSTANCE = new HotelsManager();
  /**
   * Bound to the main looper so that the download-end event, produced on the updater thread,
   * reaches listeners on the UI thread.
   */
  private static final Handler HANDLER = new Handler(Looper.getMainLooper());
  /**
   * Center of the last applied download; both values start at 0.0, so the first camera event
   * measures its distance from 0,0.
   */
  private double mCenterLatitude, mCenterLongitude;
  /**
   * Null until the first download that returns data; setHotels replaces it as a whole and isLoaded
   * tests it for null.
   */
  private List<Hotel> mHotelsList = null;
  private String mLocale = UserPreferences.getLocale();
  /**
   * Non-null while a download is in flight; notifyForEvent reads it to avoid a second download,
   * and run compares it with itself to find out whether it was superseded.
   */
  private volatile HotelsUpdater mRunningUpdate = null;

  private HotelsManager() {
  }

  /**
   * Singleton for HotelsManager.
   *
   * @return HotelsManager instance.
   */
  public static HotelsManager getInstance() {
    return INSTANCE;
  }

  public List<Hotel> getHotels() {
    return mHotelsList;
  }

  /**
   * Linear scan that returns the first match, or null when nothing is loaded or no id matches.
   */
  public Hotel getHotel(int id) {
    if (mHotelsList != null) {
      for (Hotel hotel : mHotelsList) {
        if (hotel.getId() == id) {
          return hotel;
        }
      }
    }
    return null;
  }

  public static boolean isLoaded() {
    return INSTANCE.mHotelsList != null;
  }

  // lifecycle methods

  @Override
  public void onStart() {

  }

  @Override
  public void onResume() {
    // Paired with the removals in onPause, so events only arrive while resumed.
    EventManager.registerListener(this, EventType.MAP_CAMERA_CHANGED);
    EventManager.registerListener(this, EventType.SEARCH_ITEM_SELECTED);
    EventManager.registerListener(this, EventType.CURRENCY_CHANGE);
    EventManager.registerListener(this, EventType.LOCALE_CHANGE);
  }

  @Override
  public void notifyForEvent(EventType eventType, Bundle eventData) {
    switch (eventType) {
      case MAP_CAMERA_CHANGED:
      case SEARCH_ITEM_SELECTED:
        double latitude = eventData.getDouble(EventParams.MAP_LATITUDE);
        double longitude = eventData.getDouble(EventParams.MAP_LONGITUDE);
        // redownload only when the center moved more than 50 km away
        boolean isDistanceForRedownload = Distance.calculateDistance(mCenterLatitude,
                mCenterLongitude, latitude, longitude) > Const.DIASTANCE_FOR_REDOWNLOADING_HOTELS;
        // A null mapBounds blocks the download.
        boolean isClusterBelowLimit = Globals.mapBounds != null
                && Globals.mapBounds.getClusterLength() < Const.MINIMAL_YELLOW_CLUSTER_LENGTH;
        // All three checks must pass; a move made while an updater runs is dropped rather than
        // queued, and since the center is unchanged the next camera event tests the distance
        // again.
        if (isDistanceForRedownload && mRunningUpdate == null && isClusterBelowLimit) {
          // Assigned before execute so that an event arriving right after sees a download in
          // flight.
          mRunningUpdate = new HotelsUpdater(latitude, longitude);
          mRunningUpdate.execute();
        }

        break;

      case CURRENCY_CHANGE:
        String userCurrency = eventData.getString(EventParams.CURRENCY);

        // Min prices are converted before the range is recalculated and the event is fired, under
        // the lock a download takes to replace and price the list.
        synchronized (this) {
          if (mHotelsList != null) {
            for (Hotel hotel : mHotelsList) {
              hotel.refreshMinPrice(userCurrency);
            }
          }

          PriceRange.calculatePriceRange();
        }

        // inform other managers about recalculation
        EventManager.fireEvent(EventType.HOTEL_PRICE_RECALCULATED_AFTER_CURRENCY_CHANGE, eventData);
        break;

      case LOCALE_CHANGE:
        synchronized (this) {
          // Reloads at the last applied center with no distance check, replacing whatever updater
          // was stored.
          mRunningUpdate = new HotelsUpdater(mCenterLatitude, mCenterLongitude);
        }
        mRunningUpdate.execute();

        break;
      default:
        // Reached only for an event type not handled above.
        MelonLog.wtf(getClass().getSimpleName(), "Unsupported event: " + eventType);
        break;
    }
  }

  @Override
  public void onPause() {
    EventManager.removeListener(this, EventType.MAP_CAMERA_CHANGED);
    EventManager.removeListener(this, EventType.SEARCH_ITEM_SELECTED);
    EventManager.removeListener(this, EventType.CURRENCY_CHANGE);
    EventManager.removeListener(this, EventType.LOCALE_CHANGE);
  }

  @Override
  public void onStop() {

  }

  // update hotels

  private class HotelsUpdater extends Thread {

    /**
     * Become the new center only if this updater's result is applied.
     */
    private final double mLatitude, mLongitude;

    HotelsUpdater(double latitude, double longitude) {
      this.mLatitude = latitude;
      this.mLongitude = longitude;

      // Lowest priority so the download does not compete with the UI thread.
      setPriority(MIN_PRIORITY);
    }

    /**
     * Start the thread through this method: it sets the flag and fires the start event on the
     * calling thread first; a second call would make Thread.start throw
     * IllegalThreadStateException.
     */
    void execute() {

      Globals.isDownloadingHotels = true;
      EventManager.fireEvent(EventType.HOTELS_DOWNLOAD_START);

      start();
    }

    @Override
    public void run() {
      // Stores the current locale in the manager's shared field before the request uses it.
      mLocale = UserPreferences.getLocale();
      HotelsData data = HotelsSOAPRequest.execute(mLatitude, mLongitude, mLocale);
      // Only the most recent updater applies its data and ends the download, under the lock the
      // locale change takes to replace it. A superseded thread drops its result and leaves the
      // flag and the reference to the newer one.
      synchronized (HotelsManager.this) {
        if (mRunningUpdate == this) {
          // With null data the list and center stay as they were, but the download is still ended.
          if (data != null) {
            Currencies.setCurrencies(data.currencies);
            Providers.updateProviders(data.providers);

            setHotels(data.hotels, mLatitude, mLongitude);
          }

          HANDLER.post(new Runnable() {
            @Override
            public void run() {
              EventManager.fireEvent(EventType.HOTELS_DOWNLOAD_END);
            }
          });

          Globals.isDownloadingHotels = false;

          mRunningUpdate = null;
        }
      }
    }

    /**
     * Re-entering the monitor that run already holds; Java locks are reentrant, so this does not
     * block.
     */
    private void setHotels(List<Hotel> hotels, double centerLatitude, double centerLongitude) {
      synchronized (HotelsManager.this) {
        mCenterLatitude = centerLatitude;
        mCenterLongitude = centerLongitude;
        mHotelsList = hotels;

        String userCurrency = UserPreferences.getCurrency();

        // Each min price is converted to the user currency before calculatePriceRange runs, and
        // refreshPriceRange is called on every hotel only after it.
        for (Hotel hotel : hotels) {
          hotel.refreshMinPrice(userCurrency);
          hotel.initClassRange();
        }

        PriceRange.calculatePriceRange();

        for (Hotel hotel : hotels) {
          hotel.refreshPriceRange();
        }
      }
    }

  }

}
