/*
 * Keeps a DatePicker from moving past a fixed latest date by snapping it back whenever the user
 * picks a later one.
 */
package com.ralnetra.android.hotelfinder.util;

import android.widget.DatePicker;

public class DateChangeListener implements DatePicker.OnDateChangedListener {
    private final int mMaxYear;
    private final int mMaxMonth;
    private final int mMaxDay;

    public DateChangeListener(int maxYear, int maxMonth, int maxDay) {
        mMaxYear = maxYear;
        mMaxMonth = maxMonth;
        mMaxDay = maxDay;
    }

    @Override
    public void onDateChanged(final DatePicker view, final int year, final int month, final int day) {
        // Compares year, then month, then day. Re-initialising passes this listener again, so
        // later changes are still checked.
        if (year > mMaxYear || (year == mMaxYear && month > mMaxMonth) || (year == mMaxYear && month == mMaxMonth && day > mMaxDay)) {
            view.init(mMaxYear, mMaxMonth, mMaxDay, this);
        }
    }
}
