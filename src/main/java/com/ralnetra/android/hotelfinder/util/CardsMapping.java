/*
 * Maps a numeric card code to the drawable shown for that payment card, with a generic other_cards
 * image as the fallback. The single static method is a pure lookup with no state.
 */
package com.ralnetra.android.hotelfinder.util;

import com.ralnetra.android.hotelfinder.R;

public class CardsMapping {
	
	
	public static int resolveToDrawableResourceId(int cardInt) {
		// Codes with no case keep this generic image. These include 6, 20, 26, anything above 39,
		// zero and negatives.
		int imageResource = R.drawable.other_cards;
		
		// Each case ends with break, so exactly one assignment runs. Adding a card means adding a
		// case here and a matching drawable resource.
		switch (cardInt) {
			case 1:imageResource = R.drawable.american_express; break; 
			case 2:imageResource = R.drawable.visa; break; 
			case 3:imageResource = R.drawable.euro_mastercard; break; 
			case 4:imageResource = R.drawable.carte_bleue; break; 
			case 5:imageResource = R.drawable.diners_club; break; 
			case 7:imageResource = R.drawable.jcb; break; 
			case 8:imageResource = R.drawable.pin; break; 
			case 9:imageResource = R.drawable.red_6000; break; 
			case 10:imageResource = R.drawable.maestro; break; 
			case 11:imageResource = R.drawable.discover; break; 
			case 12:imageResource = R.drawable.bancontact; break; 
			case 13:imageResource = R.drawable.solo; break; 
			case 14:imageResource = R.drawable.switch_1; break; 
			case 15:imageResource = R.drawable.carte_blanche; break;									
			case 16:imageResource = R.drawable.nicos; break; 
			case 17:imageResource = R.drawable.uc; break; 
			case 18:imageResource = R.drawable.only_cash; break; 
			case 19:imageResource = R.drawable.bankcard; break; 
			case 21:imageResource = R.drawable.cartasi; break; 
			case 22:imageResource = R.drawable.argencard; break; 
			case 23:imageResource = R.drawable.cabal; break; 
			case 24:imageResource = R.drawable.chipper; break; 
			case 25:imageResource = R.drawable.red_compra; break; 
			case 27:imageResource = R.drawable.greatwall; break; 
			case 28:imageResource = R.drawable.peony; break; 
			case 29:imageResource = R.drawable.dragon; break; 
			case 30:imageResource = R.drawable.pacific; break; 
			case 31:imageResource = R.drawable.jin_sui; break; 
			case 32:imageResource = R.drawable.eftpos; break; 
			case 33:imageResource = R.drawable.australian_bankcard; break; 
			case 34:imageResource = R.drawable.hipercard; break; 
			case 35:imageResource = R.drawable.unionpay_debit_card; break; 
			// Codes 36 and 37 both resolve to unionpay_credit_card, so the icon alone does not
			// tell them apart.
			case 36:imageResource = R.drawable.unionpay_credit_card; break; 
			case 37:imageResource = R.drawable.unionpay_credit_card; break; 
			case 38:imageResource = R.drawable.ec_card; break; 
			case 39:imageResource = R.drawable.bc_card; break; 
		}
		
		return imageResource;
	}
	

}
