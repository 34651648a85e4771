/*
 * Shows a one-line notice that a hotel price was converted, inserting the original currency into
 * the this_hotel_price_is_converted_from format string. The currency can be replaced later through
 * setOriginalCurrency. The new value appears the next time getView, updatePriceDetails or
 * resetTextualData rebuilds the text.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.ActivityMain;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.globals.Globals;

class ConvertedPriceReminder implements Listable {

    private String mOriginalCurrency;

    ConvertedPriceReminder(String originalCurrency) {
        mOriginalCurrency = originalCurrency;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
        // The root view of the layout is cast directly, so the layout must have a TextView as its
        // root.
        final TextView reminder = (TextView) inflater.inflate(getViewType(), parent, false);
        setText(reminder);
        return reminder;
    }

    @Override
    public int getViewType() {
        return R.layout.hotel_details_converted_price;
    }

    @Override
    public void refreshPrice(String targetCurrency) {}

    @Override
    public void updatePriceDetails(View view) {
        setText(view);
    }

    @Override
    public void onClick(View view, ActivityMain mainActivity) {}

    @Override
    public void resetTextualData(View view) {
        setText(view);
    }

    /**
     * Only stores the value. The text on screen does not change until one of the binding methods
     * runs again.
     */
    void setOriginalCurrency(String originalCurrency) {
        mOriginalCurrency = originalCurrency;
    }

    private void setText(View text) {
        final TextView reminder = (TextView) text;
        final Resources resources = Globals.context.getResources();
        String reminderText = resources.getString(R.string.this_hotel_price_is_converted_from, mOriginalCurrency);
        reminder.setText(reminderText);
    }

}
