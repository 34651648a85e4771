/*
 * Lets the user view and edit their profile: the form is filled from the user values held in
 * Globals, a photo can be picked or is downloaded from the stored image URL, and Send packs the
 * form into a ProfileData that a background thread submits. Photo picking goes through an
 * ImageChooser kept in mImageChooser until onActivityResult takes its result, and the chosen or
 * downloaded bitmap is kept in mUserPhoto so Send can include it. Background threads reach the
 * views only by posting to Const.MAIN_HANDLER. After a successful update the returned user data
 * replaces the Globals values and the activity is told through onProfileSendSuccess.
 */
package com.ralnetra.android.hotelfinder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.communication.SyncImageRequest;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.user.ProfileData;
import com.ralnetra.android.hotelfinder.user.UpdateProfile;
import com.ralnetra.android.hotelfinder.user.UserData;
import com.ralnetra.android.hotelfinder.util.DateChangeListener;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.DialogBuilder;
import com.ralnetra.android.hotelfinder.util.Gender;
import com.ralnetra.android.hotelfinder.util.ImageChooser;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentProfile extends BaseFragment {

    static FragmentProfile newInstance() {
        return new FragmentProfile();
    }

    private ImageView mPhoto;
    private TextView mAddPhoto;
    private EditText mEmail;
    private EditText mName;
    private Spinner mGender;
    private DatePicker mBirthDate;
    private Button mSend;
    private Button mCancel;

    /**
     * Non-null only while a chooser request is pending. The photo click opens a chooser only when
     * this is null, so repeated taps cannot start a second request, and onActivityResult clears it
     * once the result arrives.
     */
    private ImageChooser mImageChooser = null;
    /**
     * Bitmap to send with the profile, set either by the chooser result or by the background
     * download. It is turned into bytes only when Send is pressed, and null means the profile goes
     * out without a photo.
     */
    private Bitmap mUserPhoto = null;

    /**
     * Last update thread started. Send starts a new one only when this is null or the previous one
     * has terminated, so taps while a request is running are ignored.
     */
    private UpdateProfileThread mUpdateThread = null;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be found before any load or setUp method runs, because each of those
        // methods writes to these fields or attaches listeners to them.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        loadViews(rootView);
        loadPhoto();
        loadEmail();
        loadName();
        loadGender();
        loadBirthDate();
        setUpPhoto();
        setUpSend();
        setUpCancel();
        return rootView;
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        // No action
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        if (    (mImageChooser != null)
                && mImageChooser.canHandle(requestCode)) {
            Activity activity = getActivity();
            Bitmap photo = mImageChooser.getPhoto(resultCode, data, activity);
            // Cleared even when no photo came back, for example when the user cancelled, so the
            // next tap on the photo can open the chooser again.
            mImageChooser = null;
            if (photo != null) {
                mUserPhoto = photo;
                mPhoto.setImageBitmap(photo);
                // Once a real image is shown, the placeholder background becomes transparent and
                // the add-photo hint is hidden.
                int color = Globals.context.getResources().getColor(R.color.transparent);
                mPhoto.setBackgroundColor(color);
                mAddPhoto.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        // Either text field may hold focus, so the soft keyboard is hidden for both before the
        // fragment pauses.
        Device.hideSoftKeyboard(mEmail);
        Device.hideSoftKeyboard(mName);
        super.onPause();
    }

    private void loadViews(View rootView) {
        mPhoto = (ImageView)rootView.findViewById(R.id.photo);
        mAddPhoto = (TextView)rootView.findViewById(R.id.add_photo);
        mEmail = (EditText)rootView.findViewById(R.id.email_address);
        mName = (EditText)rootView.findViewById(R.id.name);
        mGender = (Spinner)rootView.findViewById(R.id.gender);
        mBirthDate = (DatePicker)rootView.findViewById(R.id.birthdate);
        mSend = (Button)rootView.findViewById(R.id.send);
        mCancel = (Button)rootView.findViewById(R.id.cancel);
    }

    // Photo

    private void loadPhoto() {
        // Nothing is fetched when no image URL is stored, and the view keeps its placeholder.
        String userImageUrl = Globals.userImageUrl;
        if (!TextUtils.isEmpty(userImageUrl)) {
            DownloadUserPhoto downloadPhoto = new DownloadUserPhoto(userImageUrl);
            downloadPhoto.start();
        }
    }

    /**
     * Fetches the stored profile image with a blocking request on its own thread, then hands the
     * bitmap to the main thread.
     */
    private class DownloadUserPhoto extends Thread {

        private final String mUrl;

        DownloadUserPhoto(String url) {
            mUrl = url;
        }

        @Override
        public void run() {
            SyncImageRequest request = new SyncImageRequest(mUrl);
            final Bitmap image = request.send();
            if (image != null) {
                Const.MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // The download can finish after the user has already picked a photo. An
                        // image already on the view is kept and the downloaded one is dropped, so
                        // the user's choice is not overwritten.
                        Drawable drawable = mPhoto.getDrawable();
                        if (drawable == null) {
                            mUserPhoto = image;
                            mPhoto.setImageBitmap(image);
                            int color = Globals.context.getResources().getColor(R.color.transparent);
                            mPhoto.setBackgroundColor(color);
                            mAddPhoto.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

    }

    // Email

    private void loadEmail() {
        String email = Globals.userEmail;
        if (!TextUtils.isEmpty(email)) {
            mEmail.setText(email);
            // A stored email is shown read-only, so Send keeps submitting that address. With no
            // stored email the field stays editable and must pass the check on Send.
            mEmail.setEnabled(false);
        }
    }

    // Name

    private void loadName() {
        String name = Globals.userName;
        if (!TextUtils.isEmpty(name)) {
            mName.setText(name);
        }
    }

    // Gender

    private void loadGender() {
        // Index 0 is MALE and index 1 is FEMALE, and the selection below depends on that order.
        List<Gender> spinnerArray = Arrays.asList(Gender.MALE, Gender.FEMALE);
        ArrayAdapter<Gender> spinnerArrayAdapter = new ArrayAdapter<>(Globals.context,
                android.R.layout.simple_spinner_item,
                spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        mGender.setAdapter(spinnerArrayAdapter);
        // A stored gender of 1 selects index 0, which is MALE; any other value selects FEMALE.
        if (Globals.userGender == 1)
            mGender.setSelection(0);
        else
            mGender.setSelection(1);
    }

    // Date of birth

    private void loadBirthDate() {
        String timestamp = Globals.userBirthdate;
        // With no stored date, or one that cannot be parsed, the picker is not initialised: it
        // shows its own default date and gets no change listener.
        if (!TextUtils.isEmpty(timestamp)) {
            Date birthDate = StringUtils.timestampToDate(timestamp);
            if (birthDate != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(birthDate);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // createDateChangeListener reuses this calendar and overwrites it with the current
                // time. The birth date fields are read above, before that call, so they are not
                // affected.
                DatePicker.OnDateChangedListener dateListener = createDateChangeListener(c);
                mBirthDate.init(year, month, day, dateListener);
            }
        }
    }

    /**
     * Gives the listener today's year, month and day, read from the passed calendar after it is
     * reset to now. The caller's calendar is changed as a side effect.
     */
    private DatePicker.OnDateChangedListener createDateChangeListener(Calendar c) {
        c.setTimeInMillis(System.currentTimeMillis());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DateChangeListener(year,month,day);
    }

    // Set up click listeners

    private void setUpPhoto() {
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageChooser == null) {
                    mImageChooser = new ImageChooser();
                    mImageChooser.openImageChooser(FragmentProfile.this);
                }
            }
        });
    }

    private void setUpSend() {
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed before the check, so a padded address such as " a@b "
                // passes and is sent without the spaces.
                String email = mEmail.getText().toString().trim();
                if (!isEmailValid(email)) {
                    DialogBuilder.showDialog(R.string.incorrect_email, R.string.ok, null, null, true);
                } else if ( (mUpdateThread == null) || (mUpdateThread.getState() == Thread.State.TERMINATED)) {
                    String name = mName.getText().toString().trim();
                    String birthDate = getBirthDate();
                    int gender = getGenderCode();
                    // Converted here on the main thread, so the worker receives only bytes; a null
                    // value means ProfileData carries no image.
                    byte[] photo = (mUserPhoto != null) ? MelonBitmapFactory.bitmapToByteArray(mUserPhoto) : null;
                    ProfileData profile = new ProfileData(email,name,gender,birthDate,photo);
                    mUpdateThread = new UpdateProfileThread(profile);
                    mUpdateThread.start();
                }
            }
            // Only the first '@' is checked, and it needs at least one character before it and one
            // after it. "a@b" passes (index 1 < 2), while "@b", "a@" and a string with no '@'
            // (index -1) fail.
            private boolean isEmailValid(String s) {
                int idx = s.indexOf('@');
                return (idx > 0) && (idx < s.length()-1);
            }
            private String getBirthDate() {
                // DatePicker months are zero-based, with January as 0, and this value goes to
                // getTimestampAtUTC unchanged.
                int y = mBirthDate.getYear();
                int m = mBirthDate.getMonth();
                int d = mBirthDate.getDayOfMonth();
                String date = StringUtils.getTimestampAtUTC(y,m,d);
                return date;
            }
            private int getGenderCode() {
                // The spinner always holds the two Gender items, so a selection exists and the
                // cast matches the adapter type.
                Gender selectedGender = (Gender)mGender.getSelectedItem();
                return selectedGender.getGenderCode();
            }
        });
    }

    private class UpdateProfileThread extends Thread {

        private final ProfileData mProfile;

        UpdateProfileThread(ProfileData profile) {
            mProfile = profile;
        }

        @Override
        public void run() {
            UpdateProfile request = new UpdateProfile(mProfile);
            InteractionResponse response = (InteractionResponse) request.send();
            // A missing response and an unsuccessful one are handled the same way: the internal
            // error dialog is posted to the main thread.
            if (response == null) {
                Const.MAIN_HANDLER.post(new InternalErrorNotifier());
            } else if (!response.isSuccessful()) {
                Const.MAIN_HANDLER.post(new InternalErrorNotifier());
            } else {
                // Globals are refilled from the server's reply rather than from the form, so the
                // next load of this screen shows what the server stored.
                UserData userData = new UserData(response.getResponse());
                Globals.userBirthdate = userData.getBirthDate();
                Globals.userEmail = userData.getEmail();
                Globals.userGender = userData.getGender();
                Globals.userName = userData.getName();
                Globals.userImageUrl = userData.getImageUrl();

                // The fragment may have been detached while the request ran. getActivity then
                // returns null and the success callback is skipped, but Globals have already been
                // updated.
                ActivityMain activity = (ActivityMain)getActivity();
                if (activity != null) {
                    Const.MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.onProfileSendSuccess();
                        }
                    });
                }
            }
        }

        /**
         * Shows the generic error dialog. It is posted through the main handler because views and
         * dialogs must be touched on the UI thread.
         */
        private class InternalErrorNotifier implements Runnable {
            @Override
            public void run() {
                DialogBuilder.showDialog(R.string.iternal_error, R.string.ok, null, null, false);
            }
        }

    }

    private void setUpCancel() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel changes no Globals or form values; the activity decides what to show
                // next, and nothing happens if the fragment is detached.
                ActivityMain activity = (ActivityMain)getActivity();
                if (activity != null) {
                    activity.onProfileCancelClick();
                }
            }
        });
    }

}
