/*
 * Fills an already inflated hotel list row with a hotel's marker, name, city, rating and price,
 * hiding each section's container when its data is missing. getListView fills the whole row, while
 * updatePriceDetails redraws only the price part. Each helper looks up its own views by id in the
 * given root, so the row must come from the layout that getViewType returns. Prices come from the
 * hotel's cached minimal price, so refreshMinPrice must have run first.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.UserPreferences;
import com.ralnetra.android.hotelfinder.util.StringUtils;

public class HotelViewFactory {
	
	/**
	 * Returns the same view it was given, so callers can recycle rows.
	 */
	public static View getListView(View view, final Hotel hotel, boolean selected) {
    	setHotelDetails(view, hotel, selected);
    	setPriceDetails(view, hotel);
    	
    	return view;
    }
	
	public static void updatePriceDetails(View view, final Hotel hotel) {
		setPriceDetails(view, hotel);
	}
	
	/**
	 * Returns the row layout id whose child views the helpers look up.
	 */
	public static int getViewType() {
		return R.layout.hotels_list_item;
	}
	
	private static void setMarker(final View root, final Hotel hotel, boolean selected) {
		ImageView iconView = (ImageView)root.findViewById(R.id.hotel_marker);
		// Selected rows use the star-based selected icon; other rows use the icon built from price
		// range and stars.
		iconView.setImageBitmap(selected ? hotel.getSelectedIcon() : hotel.getIcon());
	}
	
	private static void setHotelDetails(final View root, final Hotel hotel, boolean selected) {
    	setMarker(root, hotel, selected);
        setHotelName(root, hotel);
        setCityInformation(root, hotel);
        setRating(root, hotel);
    }
    
    private static void setPriceDetails(final View root, final Hotel hotel) {
    	double minPrice = hotel.getMinimalPrice();
    	
    	View priceContainer = root.findViewById(R.id.hotel_price_container);
    	
    	// A price of zero or below, such as on a hotel before refreshMinPrice, hides the whole
    	// price block instead of showing 0.
    	boolean isPrice = minPrice > Const.FLOATING_POINT_ZERO;
    	if (isPrice) {
    		setHotelPrice(root, hotel);
            setCurrency(root);
            setFrom(root);
            priceContainer.setVisibility(View.VISIBLE);
    	} else {
    		priceContainer.setVisibility(View.GONE);
    	}
        
    }

    private static void setHotelName(final View root, final Hotel hotel) {
		TextView hotelNameView = (TextView) root.findViewById(R.id.hotel_name);
		String hotelName = hotel.getName();
		if (TextUtils.isEmpty(hotelName)) {
            hotelNameView.setText("");
        } else {
            // Names may carry HTML markup or entities; Html.fromHtml decodes them and toString
            // drops any styling, leaving plain text.
            hotelNameView.setText(Html.fromHtml(hotelName).toString());
        }
	}
	
	private static void setCityInformation(final View root, final Hotel hotel) {
    	String city = hotel.getCity();
        int distanceToCenter = hotel.getDistanceToCenter();
        
        View cityContainer = root.findViewById(R.id.hotel_city_container);
        
        // The block shows when either part exists, so a hotel with no city but a distance of 400
        // is still shown, with an empty city field.
        boolean isCity = (city != null && !city.isEmpty()) || distanceToCenter > 0;
        if (isCity) {
	        setCity(root, city);
	        setDistanceToCenter(root, distanceToCenter);
	        cityContainer.setVisibility(View.VISIBLE);
        } else {
        	cityContainer.setVisibility(View.GONE);
        }
	}
	
	private static void setCity(final View root, String city) {
		TextView cityView = (TextView)root.findViewById(R.id.hotel_city);
		cityView.setText(city);
	}
	
	private static void setDistanceToCenter(final View root, int distanceToCenter) {
		TextView distanceToCenterView = (TextView)root.findViewById(R.id.hotel_center_distance);
    	String distanceToCenterString = StringUtils.getDistanceFormatedString(distanceToCenter);
    	distanceToCenterView.setText(distanceToCenterString);
	}
	
	private static void setRating(final View root, final Hotel hotel) {
        TextView ratingView = (TextView) root.findViewById(R.id.hotel_rating);
        ImageView ratingImageView = (ImageView) root.findViewById(R.id.hotel_rating_image);
        double rating = hotel.getRatingScore();
        
        // A score of exactly zero still counts as a rating and is shown; only negative scores hide
        // the text and its icon.
        boolean hasRating = rating >= Const.FLOATING_POINT_ZERO;
        
        if (hasRating) {
        	String ratingString = StringUtils.formatDigitToTwoFractionDigit(rating);
            ratingView.setText(ratingString);
            
            ratingView.setVisibility(View.VISIBLE);
            ratingImageView.setVisibility(View.VISIBLE);
        } else {
        	ratingView.setVisibility(View.GONE);
            ratingImageView.setVisibility(View.GONE);
        }
	}
	
	private static void setHotelPrice(final View root, final Hotel hotel) {
    	TextView priceView = (TextView)root.findViewById(R.id.hotel_price); 
    	String priceString = StringUtils.formatHotelPrice(hotel.getMinimalPrice());
    	priceView.setText(priceString);
    }
    
    private static void setCurrency(final View root) {
    	TextView hotelCurrencyView = (TextView) root.findViewById(R.id.hotel_currency);
        // Shows the user's currency code from preferences next to the converted price.
        hotelCurrencyView.setText(UserPreferences.getCurrency());
    }
    
    private static void setFrom(final View root) {
    	TextView fromView = (TextView) root.findViewById(R.id.hotel_from);
        fromView.setText(R.string.from);
    }
}
