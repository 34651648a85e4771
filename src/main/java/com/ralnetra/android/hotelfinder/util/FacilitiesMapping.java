/*
 * Maps a numeric facility code to the icon drawable for that hotel facility. The single static
 * lookup holds no state, and unknown codes fall through to icon_default.
 */
package com.ralnetra.android.hotelfinder.util;

import com.ralnetra.android.hotelfinder.R;

public class FacilitiesMapping {

	/**
	 * Returns a resource id, not a drawable; callers still load the image through Resources.
	 */
	public static int resolveToDrawableResourceId(int facilitiesCode) {
		int imageResource = R.drawable.icon_parking;
		
		// The default branch assigns icon_default. Any code not listed here, including 0 and
		// negatives, gets that generic icon rather than the parking icon set above.
		switch (facilitiesCode) {
			// Codes 1 and 33 both resolve to icon_parking, so the two are shown identically.
			case 1: 	   imageResource = R.drawable.icon_parking; break;
			case 2:        imageResource = R.drawable.icon_restaurant; break;
			case 3:        imageResource = R.drawable.icon_pets_allowed; break;
			case 4:        imageResource = R.drawable.icon_room_service; break;
			case 5:        imageResource = R.drawable.icon_meeting_room; break;
			case 6:        imageResource = R.drawable.icon_bar; break;
			case 7:        imageResource = R.drawable.icon_front_desk; break;
			case 8:        imageResource = R.drawable.icon_tenis; break;
			case 9:        imageResource = R.drawable.icon_sauna; break;
			case 10:	   imageResource = R.drawable.icon_fitness; break;
			case 15:	   imageResource = R.drawable.icon_no_smoking; break;
			case 16:       imageResource = R.drawable.icon_shuttle; break;
			case 31: 	   imageResource = R.drawable.icon_room_iron; break;
			case 33:       imageResource = R.drawable.icon_parking; break;
			case 34:   	   imageResource = R.drawable.icon_internet; break;
			case 36:       imageResource = R.drawable.icon_express_check_in; break;
			case 38:       imageResource = R.drawable.icon_room_safe_box; break;
			case 41:       imageResource = R.drawable.icon_spa; break;
			case 46:       imageResource = R.drawable.icon_karaoke; break;
			case 47:       imageResource = R.drawable.icon_souvenirs; break;
			case 65:       imageResource = R.drawable.icon_room_heating; break;
			case 81:	   imageResource = R.drawable.icon_breakfast; break;
			case 82:       imageResource = R.drawable.icon_swiming_pool; break;
			case 84:       imageResource = R.drawable.icon_wifi; break;
			case 86:       imageResource = R.drawable.icon_air_conditioning; break;
			case 117:      imageResource = R.drawable.icon_room_mini_bar; break;
			case 118:	   imageResource = R.drawable.icon_room_shower; break;
			case 121:      imageResource = R.drawable.icon_room_tv; break;
			case 122:      imageResource = R.drawable.icon_room_telephone; break;
			case 124:      imageResource = R.drawable.icon_room_hairdryer; break;
			case 128:      imageResource = R.drawable.icon_room_balcony; break;
			case 131:	   imageResource = R.drawable.icon_room_radio; break;
			case 132:      imageResource = R.drawable.icon_room_refrigirator; break;
			case 133:      imageResource = R.drawable.icon_room_desk; break;
			case 137:      imageResource = R.drawable.icon_room_free_toiletries; break;
			case 141:      imageResource = R.drawable.icon_room_toilet; break;
			case 148:	   imageResource = R.drawable.icon_room_bathroom; break;
			case 153:      imageResource = R.drawable.icon_room_satellite_tv; break;
			case 170:      imageResource = R.drawable.icon_room_wake_up; break;
			case 178:      imageResource = R.drawable.icon_room_towels; break;
			case 201:      imageResource = R.drawable.icon_allergy_free; break;
			// Default is last, so it needs no break. If a case is ever added below it, default
			// must gain a break or it will fall into that case.
			default:       imageResource = R.drawable.icon_default;	
		}
		
		return imageResource;
	}
	
}
