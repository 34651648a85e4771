package com.ralnetra.android.hotelfinder.util;

public class Dims {

	
	/**
	 * Scales top by n/14 for ratings 1 to 10, with 10 giving the full width. Any other rating
	 * gives 0. Multiplying first keeps integer precision: top 140 with rating 3 gives 560 / 14 =
	 * 40.
	 */
	public static int getRateImageWidthToRating(int top, int rating) {
		
		switch (rating) {
		case 1: top = top * 1/14;
			break;
			
		case 2: top = top * 3/14;
			break;
			
		case 3: top = top * 4/14;
			break;
			
		case 4: top = top * 6/14;
			break;
			
		case 5: top = top * 7/14;
			break;
			
		case 6: top = top * 9/14;
			break;
			
		case 7: top = top * 10/14;
			break;
			
		case 8: top = top * 12/14;
			break;
			
		case 9: top = top * 13/14;
			break;
			
		case 10: 
			break;
		default: top = 0;
			break;
		}
		
		return top;
	}
}
