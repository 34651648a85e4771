/*
 * Holds the per-provider details of one hotel as Jackson binds them from a JSON array. Each
 * ProviderHotelDetails maps short JSON keys onto private fields, with nested types for the data
 * URL, description paragraphs, accepted cards, facilities and rooms. RequestDetails parses the
 * array and wraps a non-empty result in the outer class, which only exposes that list. Room prices
 * are converted on each read through Currencies, using the currency the user chose in
 * UserPreferences.
 */
package com.ralnetra.android.hotelfinder.map.hotels.providerdetails;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;
import com.ralnetra.android.hotelfinder.currencies.Currencies;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;

import java.util.LinkedList;
import java.util.List;

/**
 * All details of the hotel per provider basis
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProvidersHotelDetails extends BaseResponse
{
    //<editor-fold desc="Inner classes">

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProviderHotelDetails
    {

        public int getProviderId()
        {
            return mProviderId;
        }

        public String getCurrency()
        {
            return mCurrencyCode;
        }

        public String getBookingUrl()
        {
            return mBookingURL;
        }

        public String getCheckInTime()
        {
            return mCheckInTime;
        }

        public String getCheckOutTime()
        {
            return mCheckOutTime;
        }

        public int getRoomsCount()
        {
            return mRoomsCount;
        }

        /**
         * Reads through the nested "Url" object; if that object was absent from the JSON,
         * mHotelDataURL is null and this throws NullPointerException.
         */
        public String getProviderHotelDetailsUrl()
        {
            return mHotelDataURL.getDataUrl();
        }

        public String getAddress()
        {
            return mAddress;
        }

        /**
         * Each entry is one paragraph, its title taken from the JSON "Type" and its text from
         * "Desc".
         */
        public List<HotelDescription> getDescription()
        {
            return mDesription;
        }

        public List<HotelAcceptedCard> getCards()
        {
            return mCards;
        }

        public List<String> getPhotos()
        {
            return mPhotos;
        }

        public List<HotelFacility> getFacilities()
        {
            return mFacilities;
        }

        public List<HotelRoom> getHotelRooms()
        {
            return mRooms;
        }
        @JsonProperty("id")
        private int                    mHotelId;
        @JsonProperty("nm")
        private String                 mHotelName;
        @JsonProperty("pid")
        private int                    mProviderId;
        @JsonProperty("rt")
        private double                 mRate;
        @JsonProperty("Logo")
        private String                 mLogoURL;
        @JsonProperty("BUrl")
        private String                 mBookingURL;
        @JsonProperty("CheckIn")
        private String                 mCheckInTime;
        @JsonProperty("CheckOut")
        private String                 mCheckOutTime;
        @JsonProperty("NumRoom")
        private int                    mRoomsCount;
        @JsonProperty("Url")
        private HotelDataUrl           mHotelDataURL;

        @JsonProperty("Addr")
        private String                 mAddress;

        @JsonProperty("cr")
        private String                 mCurrencyCode;

        /**
         * The list fields start as empty lists, so a response without the key yields an empty list
         * rather than null when iterated.
         */
        @JsonProperty("Desc")
        private List<HotelDescription> mDesription                           = new LinkedList<HotelDescription>();

        @JsonProperty("Cards")
        private List<HotelAcceptedCard> mCards                               = new LinkedList<HotelAcceptedCard>();

        @JsonProperty("Photos")
        private List<String>           mPhotos                               = new LinkedList<String>();

        @JsonProperty("Facilities")
        private List<HotelFacility>    mFacilities                           = new LinkedList<HotelFacility>();

        @JsonProperty("Rooms")
        private List<HotelRoom>        mRooms                                = new LinkedList<HotelRoom>();

        /**
         * Wraps the "Url" JSON object, of which only the "ByName" string is read.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class HotelDataUrl
        {
            public String getDataUrl()
            {
                return mByName;
            }

            @JsonProperty("ByName")
            private String mByName;

        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class HotelDescription
        {
            public String getParagraphTitle()
            {
                return mType;
            }

            public String getParagraphValue()
            {
                return mDesc;
            }

            @JsonProperty("Type")
            private String mType;

            @JsonProperty("Desc")
            private String mDesc;
        }

        /**
         * One accepted card: its numeric id and whether it can be used to book ("B") and to pay
         * ("P"); both flags stay false when the key is absent.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class HotelAcceptedCard
        {
            public int getId()
            {
                return mId;
            }

            public boolean canBook()
            {
                return mCanBook;
            }

            public boolean canPay()
            {
                return mCanPay;
            }

            @JsonProperty("Id")
            private int mId;

            @JsonProperty("B")
            private boolean mCanBook;

            @JsonProperty("P")
            private boolean mCanPay;

        }

        /**
         * A named facility keyed by "uid"; the same type fills both the hotel-level and the
         * room-level Facilities lists.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class HotelFacility
        {
            public int getId()
            {
                return mId;
            }

            public String getName()
            {
                return mName;
            }

            @JsonProperty("uid")
            private int    mId;
            @JsonProperty("Name")
            private String mName;

        }

        /**
         * One room offer with a raw price range in its own currency; the price getters convert it,
         * while getCurrency returns the unconverted code.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class HotelRoom
        {
            public int getId()
            {
                return mId;
            }

            public int getPersons()
            {
                return mPersons;
            }

            public String getCurrency()
            {
                return mCurrency;
            }

            public String getRoomType()
            {
                return mRoomType;
            }

            public String getDescription()
            {
                return mDescription;
            }

            public List<String> getPhotos()
            {
                return mPhotos;
            }

            public List<HotelFacility> getFacilities()
            {
                return mFacilities;
            }

            /**
             * Returns 0 whenever the room has no currency code, whatever MinPrice holds: a room
             * with MinPrice 120 and no Currency yields 0. Otherwise the raw price is passed to
             * Currencies.convert together with the user's preferred currency and the room's code,
             * and that result is returned. The preference is read on every call, so changing it
             * changes later results.
             */
            public double getMinimalPrice()
            {
                double result = 0;
                if(mCurrency != null && !mCurrency.isEmpty())
                {
                    String currency = UserPreferences.getCurrency();
                    result = Currencies.convert(currency, mCurrency, mMinPrice);
                }
                return result;
            }

            /**
             * Same rule as getMinimalPrice, applied to MaxPrice.
             */
            public double getMaximumPrice()
            {
                double result = 0;
                if(mCurrency != null && !mCurrency.isEmpty())
                {
                    String currency = UserPreferences.getCurrency();
                    result = Currencies.convert(currency, mCurrency, mMaxPrice);
                }
                return result;
            }

            @JsonProperty("Id")
            private int    mId;
            @JsonProperty("MinPrice")
            private double mMinPrice;
            @JsonProperty("MaxPrice")
            private double mMaxPrice;
            @JsonProperty("Persons")
            private int    mPersons;

            @JsonProperty("Currency")
            private String             mCurrency;

            @JsonProperty("Name")
            private String             mRoomType;

            @JsonProperty("Desc")
            private String             mDescription;

            @JsonProperty("Photos")
            private List<String>       mPhotos    = new LinkedList<String>();

            @JsonProperty("Facilities")
            private List<HotelFacility> mFacilities = new LinkedList<HotelFacility>();
        }
    }

    //</editor-fold>

    public List<ProviderHotelDetails> getProvidersHotelDetails()
    {
        return mProviderDetails;
    }

    /**
     * The outer object is not deserialized itself; RequestDetails builds it from the parsed list,
     * which is stored as given rather than copied.
     */
    public ProvidersHotelDetails(List<ProviderHotelDetails> providerDetails)
    {
        this.mProviderDetails = providerDetails;
    }

    /**
     * Set only by the constructor; RequestDetails constructs this only with a non-empty list.
     */
    private List<ProviderHotelDetails> mProviderDetails;

}
