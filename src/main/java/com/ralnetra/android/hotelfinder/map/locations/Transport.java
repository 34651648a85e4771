/*
 * Holds one transport point from the locations response. It has the same nine fields and Parcel
 * layout as Layer, but its own pins and icon. LocationsManager adds transports from the wide data
 * whenever that data exists, and also from the display data once zoom reaches
 * Const.PLACES_ZOOM_LEVEL; in each case only those inside the current map bounds are added.
 * Selecting one fires PLACE_SELECTED carrying the transport. getPlace searches transports last,
 * after cities and layers, so a transport that shares its id with a city or layer in the same data
 * set is not the one returned.
 */
package com.ralnetra.android.hotelfinder.map.locations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventParams;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.map.implementation.HotelsMap;
import com.ralnetra.android.hotelfinder.map.implementation.IMapObject;
import com.ralnetra.android.hotelfinder.util.IPlace;

/* By specifying @JsonIgnoreProperties(ignoreUnknown=true), we can tell Jackson
 * to ignore properties that we don't have any JavaBeans properties for.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Transport implements IMapObject, IPlace
{

	/**
	 * The keys match Layer's; ty and sty hold the two category ints.
	 */
	@JsonProperty("id") private int mId;
	@JsonProperty("lt") private double mLatitude;
	@JsonProperty("lg") private double mLongitude;
	@JsonProperty("rs") private double mRatingScore;
	@JsonProperty("rn") private int mReviewsNumber;
	@JsonProperty("nm") private String mName;
	@JsonProperty("ty") private int mTypeCategory;
	@JsonProperty("sty") private int mSubTypeCategory;
	@JsonProperty("lk") private String mDetailsUrl;


	/* Getters */
	@Override public int getId() { return mId; }
	@Override public double getRating() { return mRatingScore; }
	@Override public String getName() { return mName; }
	@Override public String getDetailsUrl() { return mDetailsUrl; }

	/* Jackson works through reflection and so it needs default constructor */
    public Transport() { }
    
    /**
     * Constructors used for Parcelization
     *  
     */
    public Transport(Parcel source) {
        // Reads in the same order that writeToParcel writes: int, three doubles, int, string, two
        // ints, string.
        mId = source.readInt();
        mLatitude = source.readDouble();
        mLongitude = source.readDouble();
        mRatingScore = source.readDouble();
        mReviewsNumber = source.readInt();
        mName = source.readString();
        mTypeCategory = source.readInt();
        mSubTypeCategory = source.readInt();
        mDetailsUrl = source.readString();
    }

	@Override public double getLatitude() { return mLatitude; }
	@Override public double getLongitude() { return mLongitude; }

	@Override
	public BitmapDescriptor getMarkerIcon() {
		// Airport pin when unselected; getSelectedMarkerIcon returns its grey form.
		return BitmapDescriptorFactory.fromResource(R.drawable.pin_airport);
	}

	@Override
	public void processSelect(HotelsMap map) {
		// The map argument is not read; listeners receive this transport under EventParams.PLACE.
		Bundle extras = new Bundle(1);
		extras.putParcelable(EventParams.PLACE, this);
		EventManager.fireEvent(EventType.PLACE_SELECTED, extras);
	}

	@Override
	public BitmapDescriptor getSelectedMarkerIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.pin_airport_grey);
	}

	@Override
	public Bitmap getIcon() {
		// A new Bitmap is decoded on each call, which relies on Globals.context being set.
		return BitmapFactory.decodeResource(Globals.context.getResources(), R.drawable.icon03_white);
	}

	@Override
	public boolean isCity() {
		return false;
	}

	@Override
	public void ratingAdded(double rating) {
		// Overwrites the rating; the review count is not changed.
		this.mRatingScore = rating;
	}

	// -------------       Creator as part of implementing Parcelable  -------------
	/**
	 * The interface that generates the class when unmarshalling. It must have
	 * the name CREATOR and is case-sensitive.
	 */

    public static final Parcelable.Creator<Transport> CREATOR = new Parcelable.Creator<Transport>() {
        // Android finds this through the name CREATOR when it unparcels a Transport from a Bundle.
        @Override
        public Transport createFromParcel(Parcel source) {
            return new Transport(source);
        }

        @Override
        public Transport[] newArray(int size) {
            return new Transport[size];
        }
    };
    
    @Override
    public int describeContents() {
		return 0;
    }
    
    /**
     * Objects of the parcel are added to the dest parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this in step with the Parcel constructor; a change on one side only corrupts every
        // later field.
        dest.writeInt(mId);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mRatingScore);
        dest.writeInt(mReviewsNumber);
        dest.writeString(mName);
        dest.writeInt(mTypeCategory);
        dest.writeInt(mSubTypeCategory);
        dest.writeString(mDetailsUrl);
    }
}
