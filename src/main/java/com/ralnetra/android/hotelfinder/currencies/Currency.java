/*
 * Jackson-mapped currency entry that reads its code from cd and its rate from rt and skips other
 * JSON fields. Equality and hashing use only the code, so two entries with the same code but
 * different rates are equal. An entry with a null code equals only itself.
 */
package com.ralnetra.android.hotelfinder.currencies;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency {

	@JsonProperty("cd")
	public String mCode;

	@JsonProperty("rt")
	public double mExchangeRate;

	/**
	 * No-argument constructor that Jackson uses before filling the annotated fields.
	 */
	public Currency() {
	}
	
	public Currency(String code, double rate) {
		mCode = code;
		mExchangeRate = rate;
	}

	@Override
	public int hashCode() {
		return mCode == null ? 31 : mCode.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object instanceof Currency) {
			if (mCode != null) {
				Currency other = (Currency) object;
				return mCode.equals(other.mCode);
			} else {
				return false;
			}
		}
		return false;
	}

}
