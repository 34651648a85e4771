/*
 * Contract for one row of the hotel details list: build its view, name the layout used as its view
 * type, react to clicks, refresh prices and rewrite its text from resources.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetra.android.hotelfinder.ActivityMain;

public interface Listable {

	View getView(LayoutInflater inflater, ViewGroup parent, View convertView);

	int getViewType();

	void onClick(View view, ActivityMain activity);

	void refreshPrice(String targetCurrency);

	void updatePriceDetails(View layout);

	void resetTextualData(View view);

}
