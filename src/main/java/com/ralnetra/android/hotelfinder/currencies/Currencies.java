/*
 * Keeps a process-wide table from currency code to exchange rate and converts amounts between
 * codes with it. setCurrencies replaces the whole table from a list of Currency objects. convert
 * looks up both rates, logging and returning 0 when either is missing or zero. Every public method
 * synchronizes on the class, so convert cannot see a half-filled table.
 */
package com.ralnetra.android.hotelfinder.currencies;

import com.ralnetra.android.hotelfinder.logger.MelonLog;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Currencies {

	private static HashMap<String, Double> mCurrencies = new HashMap<String, Double>();

	public static synchronized void setCurrencies(List<Currency> currencies) {
		// Fill the map with the currencies
		mCurrencies.clear();
		for (Currency currency : currencies) {
			// If the list holds the same code twice, the later rate overwrites the earlier one.
			mCurrencies.put(currency.mCode, currency.mExchangeRate);
		}
	}

	public static synchronized Set<String> getCurrencies() {
		// Returns the map's key view rather than a snapshot, so it reflects later setCurrencies
		// calls.
		return mCurrencies.keySet();
	}

	/**
	 * Returns 0 when a rate is unknown or zero. Both rates must be quoted against
	 * the same base. For example, userRate 1.1, amount 100 and sourceRate 2.0 give 55.
	 */
	public static synchronized double convert(String userCurrency, String sourceCurrency, double amount) {
		double convertedAmount = 0;
		if (mCurrencies == null) {
			log("Currencies is not initializen");
		} else {
			Double userRate = mCurrencies.get(userCurrency);
			if (userRate == null) {
				log("There is no rate for the user currency: " + userCurrency);
			} else if (userRate == 0) {
				log("The rate is zero for currency: " + userCurrency);
			} else {
				Double sourceRate = mCurrencies.get(sourceCurrency);
				if (sourceRate == null) {
					log("There is no rate for the source currency: " + sourceCurrency);
				} else if (sourceRate == 0) {
					log("The rate is zero for currency: " + sourceCurrency);
				} else {
					// Dividing by sourceRate turns the amount into base units, and multiplying by
					// userRate turns those into the user currency.
					convertedAmount = userRate * amount / sourceRate;
				}
			}
		}
		return convertedAmount;
	}

	private static void log(String msg) {
		MelonLog.e(Currencies.class.getSimpleName(), msg);
	}

}
