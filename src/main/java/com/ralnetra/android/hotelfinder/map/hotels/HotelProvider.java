/*
 * Holds one provider's offer for a hotel: the provider id, the rate and the rate's currency,
 * filled by Jackson, the parser's constructor or a Parcel. The id resolves the provider through
 * Providers, and the price is converted to the user's currency on each call.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.currencies.Currencies;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.map.hotels.providers.Provider;
import com.ralnetra.android.hotelfinder.map.hotels.providers.Providers;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HotelProvider implements Parcelable {
	
	/**
	 * Recreates offers through the Parcel constructor, whose read order of id, rate and currency
	 * must match writeToParcel.
	 */
	public static final Parcelable.Creator<HotelProvider> CREATOR = new Parcelable.Creator<HotelProvider>() {  
        public HotelProvider createFromParcel(Parcel in) {  
            return new HotelProvider(in);  
        }  
  
        public HotelProvider[] newArray(int size) {  
            return new HotelProvider[size];  
        }  
    }; 
	
	@JsonProperty("rt")
	private double mRate;
	
	@JsonProperty("id")
	private int mId;
	
	@JsonProperty("cr")
	private String mCurrencyCode;
	
	public int getId() {
		return mId;
	}

	/* For Jackson input mapping */
	public HotelProvider() {
	}
	
	public HotelProvider(int id, double rate, String currencyCode) {
		mId = id;
    	mRate = rate;
    	mCurrencyCode = currencyCode;
	}
	
	private HotelProvider(Parcel in) {
		mId = in.readInt();
		mRate = in.readDouble();
    	mCurrencyCode = in.readString();
    }
	
	public Provider getProvider() {
		return Providers.getProvider(mId);
	}
	
	public double getMinimalPrice() {
		// Reads the current preference on every call, so the result follows a currency change
		// without any refresh, unlike Hotel's cached price.
		String userCurrency = UserPreferences.getCurrency();
		double result = Currencies.convert(userCurrency, mCurrencyCode, mRate);
		
		return result;
	}
	
	public int describeContents() {
		return 0;  
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeDouble(mRate);
		dest.writeString(mCurrencyCode);
		
	}
}
