/*
 * Two fixed instances pair a display label resource with the sign-up gender code from Const; the
 * private constructor allows no others.
 */
package com.ralnetra.android.hotelfinder.util;

import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;

public class Gender {
    public static final Gender MALE = new Gender(R.string.male, Const.SIGN_UP_MALE);
    public static final Gender FEMALE = new Gender(R.string.female, Const.SIGN_UP_FEMALE);

    private final int mResourceId;
    private final int mGenderCode;

    private Gender(int resourceId, int genderCode) {
        mResourceId = resourceId;
        mGenderCode = genderCode;
    }

    public int getGenderCode() {
        return mGenderCode;
    }

    @Override
    public String toString() {
        // Resolves the label in the current locale on each call, so the object can serve directly
        // as display text.
        return Globals.context.getResources().getString(mResourceId);
    }
}
