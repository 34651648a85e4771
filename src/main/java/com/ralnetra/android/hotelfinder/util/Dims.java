package com.ralnetra.android.hotelfinder.util;

public class Dims {

	
	/**
	 * Scales fullWidth by n/14 for ratings 1 to 10, with 10 giving the full width. Any other rating
	 * gives 0. Multiplying first keeps integer precision: fullWidth 140 with rating 3 gives 560 / 14 =
	 * 40.
	 */
	public static int getRateImageWidthToRating(int fullWidth, int rating) {
		
		switch (rating) {
		case 1: fullWidth = fullWidth * 1/14;
			break;
			
		case 2: fullWidth = fullWidth * 3/14;
			break;
			
		case 3: fullWidth = fullWidth * 4/14;
			break;
			
		case 4: fullWidth = fullWidth * 6/14;
			break;
			
		case 5: fullWidth = fullWidth * 7/14;
			break;
			
		case 6: fullWidth = fullWidth * 9/14;
			break;
			
		case 7: fullWidth = fullWidth * 10/14;
			break;
			
		case 8: fullWidth = fullWidth * 12/14;
			break;
			
		case 9: fullWidth = fullWidth * 13/14;
			break;
			
		case 10: 
			break;
		default: fullWidth = 0;
			break;
		}
		
		return fullWidth;
	}
}
