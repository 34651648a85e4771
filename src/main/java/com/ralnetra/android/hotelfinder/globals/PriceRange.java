package com.ralnetra.android.hotelfinder.globals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.map.hotels.Hotel;
import com.ralnetra.android.hotelfinder.map.hotels.HotelsManager;

import java.util.List;

/**
 * Keeps track and provides information about the price ranges used for different prices displayed.
 * Filter is based on each particular range.
 */
public class PriceRange {

    /**
     * Until the first successful calculation these stay at negative infinity. With those values
     * getPriceRange returns HIGH for every price of 0.001 or more.
     */
    private static double mMinPrice = Double.NEGATIVE_INFINITY;
    private static double mMinToMediumPrice = Double.NEGATIVE_INFINITY;
    private static double mMediumToHighPrice = Double.NEGATIVE_INFINITY;
    private static double mMaxPrice = Double.NEGATIVE_INFINITY;

    /**
     * Tracks whether more than 80% of the currently downloaded hotels are priced below 100.
     */
    private static boolean mAreEightyPercentsBelowOneHundred = false;

    public static double getMin() {
        return mMinPrice;
    }

    public static double getMinToMed() {
        return mMinToMediumPrice;
    }

    public static double getMedToMax() {
        return mMediumToHighPrice;
    }

    public static double getMax() {
        return mMaxPrice;
    }

    public static boolean areEightyPercentsBelowOneHundred() {
        return mAreEightyPercentsBelowOneHundred;
    }

    /**
     * After receiving the new set of hotels, iterates over the whole set and divides their in four categories:
     * No price, good price, average price, much price.
     */
    public static void calculatePriceRange() {
        // The method relies on the list being sorted by ascending minimal price: the first and
        // last entries are taken as the lowest and highest, and zero prices are skipped only at
        // the front.
        List<Hotel> hotels = HotelsManager.getInstance().getHotels();
        if (hotels != null && !hotels.isEmpty()) {
            // Computed over the full list, including hotels without a price, before any trimming.
            boolean areEightyPercentsBelowOneHundred = areMoreThanEightyPercentsBelowOneHundred(hotels);

            hotels = getNonZeroPriceHotels(hotels);
            if (hotels != null && !hotels.isEmpty()) {
                double lowestPrice = hotels.get(0).getMinimalPrice();
                double highestPrice = hotels.get(hotels.size() - 1).getMinimalPrice();

                hotels = removeTopAndBottom(hotels);
                if (hotels != null && !hotels.isEmpty()) {
                    double averagePrice = calculateAveragePrice(hotels);

                    double rangeLowest = hotels.get(0).getMinimalPrice();
                    // The boundary lies two thirds of the way from the trimmed lowest price to the
                    // average. Example: lowest 50, average 80 gives 50 + 30 * 2/3 = 70.
                    double lowToMediumPrice = (averagePrice - rangeLowest) * Const.TWO_THIRDS + rangeLowest;

                    double rangeHighest = hotels.get(hotels.size() - 1).getMinimalPrice();
                    // The boundary lies a quarter of the way from the average to the trimmed
                    // highest price. Example: average 80, highest 160 gives 80 + 80/4 = 100.
                    double mediumToHighPrice = averagePrice + (rangeHighest - averagePrice) / 4;

                    // Ranges change only when all three stages leave hotels; otherwise the earlier
                    // values remain.
                    mMinPrice = lowestPrice;
                    mMinToMediumPrice = lowToMediumPrice;
                    mMediumToHighPrice = mediumToHighPrice;
                    mMaxPrice = highestPrice;
                    mAreEightyPercentsBelowOneHundred = areEightyPercentsBelowOneHundred;
                }
            }
        }

        // The event is posted to the main thread whether or not the ranges changed, so listeners
        // run on the UI thread even when this is called from another thread.
        final Bundle data = new Bundle(1);
        data.putString(EventParams.CURRENCY, UserPreferences.getCurrency());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventManager.fireEvent(EventType.PRICE_CALCULATED, data);
            }
        });
    }

    /**
     * Returns price range {@link Filter.State}, according to given hotel price, based on the algorithm
     * in {@link PriceRange#calculatePriceRange()} method.
     *
     * @param price Hotel price, based on which we define the price range.
     * @return Pre-defined {@link com.ralnetra.android.hotelfinder.globals.Filter.State}.
     */
    public static Filter.State getPriceRange(double price) {
        // Prices below 0.001 count as having no price. A price equal to a boundary falls into the
        // higher band.
        return price < Const.FLOATING_POINT_ZERO ?
                Filter.State.ALL :
                price < mMinToMediumPrice ?
                        Filter.State.LOW :
                        price < mMediumToHighPrice ?
                                Filter.State.MEDIUM :
                                Filter.State.HIGH;
    }

    private static boolean areMoreThanEightyPercentsBelowOneHundred(List<Hotel> hotels) {
        double hotelBelowOneHundred = 0;
        for (Hotel hotel : hotels) {
            if (hotel.getMinimalPrice() < Const.ONE_HUNDRED)
                hotelBelowOneHundred += 1.f;
        }
        // Needs strictly more than 80 percent: 4 of 5 hotels gives 0.8, which is false. The caller
        // guarantees a non-empty list.
        return hotelBelowOneHundred / hotels.size() > 0.8;
    }

    /**
     * Gets a list of hotels, with non-zero price tag, removing the hotels from the set, containing no price info.
     *
     * @param hotels Hotels, from which we try to extract those with non-zero prices.
     * @return List of hotels with non-zero prices else null.
     */
    private static List<Hotel> getNonZeroPriceHotels(List<Hotel> hotels) {
        // subList returns a view backed by the given list, so the original must not be
        // structurally changed while the result is in use.
        if (hotels != null && !hotels.isEmpty()) {
            int firstNonZeroPriceIndex = getFirstNonZeroPriceIndex(hotels);
            int lastIndex = hotels.size() - 1;
            if (firstNonZeroPriceIndex <= lastIndex)
                return hotels.subList(firstNonZeroPriceIndex, hotels.size());
        }

        return null;
    }

    /**
     * Keeps the hotels between the first 2% and the first 90% of the received set, dropping the rest.
     *
     * @param hotels Hotels, from which the top and the bottom should be removed.
     * @return Hotels with top and bottom removed if expression (0 <= topIndex && bottomIndex <= hotels.size())
     * stands, else null.
     */
    private static List<Hotel> removeTopAndBottom(List<Hotel> hotels) {
        // Indices are truncated. With 100 hotels the view is 2 to 90, keeping 88; with 10 hotels
        // it is 0 to 9; with 1 hotel it is empty.
        int topIndex = (int) (hotels.size() * 0.02),
                bottomIndex = (int) (hotels.size() * 0.9);

        List<Hotel> filtered = null;
        if (topIndex >= 0 && bottomIndex <= hotels.size())
            filtered = hotels.subList(topIndex, bottomIndex);

        return filtered;
    }

    /**
     * Finds the first hotel in list, having non-zero price tag.
     *
     * @param hotels Hotels, from which to extract the first one, having price set.
     * @return Index of the hotel in hotels list, that has non-zero price. If not found returns the list size.
     */
    private static int getFirstNonZeroPriceIndex(List<Hotel> hotels) {
        int firstNonZeroPriceIdx = 0;
        // Written as !(price > 0.001) so NaN and negative prices are skipped as well. The
        // threshold matches getPriceRange.
        while (firstNonZeroPriceIdx < hotels.size() && !(hotels.get(firstNonZeroPriceIdx).getMinimalPrice() > Const.FLOATING_POINT_ZERO))
            firstNonZeroPriceIdx++;

        return firstNonZeroPriceIdx;
    }

    /**
     * Calculates average price for received set of hotels.
     *
     * @param hotels Hotels for which we need the average price.
     * @return Average price.
     */
    private static double calculateAveragePrice(List<Hotel> hotels) {
        double totalPrice = 0;
        for (Hotel hotel : hotels)
            totalPrice += hotel.getMinimalPrice();

        // The caller ensures the list is non-empty, so there is no division by zero.
        return totalPrice / hotels.size();
    }
}
