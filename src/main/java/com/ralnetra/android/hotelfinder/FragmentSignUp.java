/*
 * Collects an email, name, gender, birth date and an optional photo, and registers the user on a
 * background thread. The photo comes back through onActivityResult from an ImageChooser and is
 * held in mUserPhoto until sign-up. A tap on sign-up validates the email, checks the network,
 * builds ProfileData and starts a SignUpThread, unless an earlier one is still running. The thread
 * posts each outcome as a dialog through Const.MAIN_HANDLER. After the success dialog is
 * dismissed, the activity's onSignUpSuccess is called.
 */
package com.ralnetra.android.hotelfinder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.user.ProfileData;
import com.ralnetra.android.hotelfinder.user.Register;
import com.ralnetra.android.hotelfinder.util.DateChangeListener;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.DialogBuilder;
import com.ralnetra.android.hotelfinder.util.Gender;
import com.ralnetra.android.hotelfinder.util.ImageChooser;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.Network;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.Arrays;
import java.util.List;

public class FragmentSignUp extends BaseFragment {
    static FragmentSignUp newInstance() {
        return new FragmentSignUp();
    }

    private ImageView mAddPhoto;
    private TextView mAddPhotoText;
    private EditText mEmail;
    private EditText mName;
    private Spinner mGenderSpinner;
    private DatePicker mBirthdate;
    /**
     * The last registration thread started. The click handler checks its state so that only one
     * request runs at a time.
     */
    private SignUpThread mSignUpThread;
    /**
     * Non-null only while an image pick is in progress. This blocks a second chooser from opening
     * and tells onActivityResult to forward the result.
     */
    private ImageChooser mImageChooser;

    /**
     * Stays null until the user picks a photo. It is converted to bytes only when sign-up is
     * pressed.
     */
    private Bitmap mUserPhoto;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_sign_up, container, false);

        loadViews(layout);
        setUpSignUp(layout);
        setUpAddPhoto();
        setUpGender();
        setUpBirthdate();

        return layout;
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        // Nothing to be done
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is handled only if a chooser is pending and recognises this request code.
        // Results for other requests are left to the superclass call above.
        if ((mImageChooser != null) && (mImageChooser.canHandle(requestCode))) {
            Activity activity = getActivity();

            Bitmap photo = mImageChooser.getPhoto(resultCode, data, activity);
            // The chooser is dropped even when no photo comes back, so the next tap on the photo
            // view can open a new chooser.
            mImageChooser = null;

            if (photo != null) {
                mUserPhoto = photo;
                mAddPhoto.setImageBitmap(photo);
                // The background is made transparent and the hint text is hidden, so the chosen
                // photo replaces the placeholder look.
                final int transparent = Globals.context.getResources().getColor(R.color.transparent);
                mAddPhoto.setBackgroundColor(transparent);
                mAddPhotoText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard for both text fields before pausing, so it does not stay open over
        // the next screen.
        Device.hideSoftKeyboard(mEmail);
        Device.hideSoftKeyboard(mName);
        super.onPause();
    }

    private void loadViews(View layout) {
        mAddPhoto = (ImageView) layout.findViewById(R.id.photo);
        mAddPhotoText = (TextView) layout.findViewById(R.id.add_photo);
        mEmail = (EditText) layout.findViewById(R.id.email_address);
        mName = (EditText) layout.findViewById(R.id.name);
        mGenderSpinner = (Spinner) layout.findViewById(R.id.gender);
        mBirthdate = (DatePicker) layout.findViewById(R.id.birthdate);
    }

    private void setUpSignUp(View layout) {
        Button signUp = (Button) layout.findViewById(R.id.sign_up);

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new registration starts only if none has been started or the previous thread
                // has finished. Taps while a request is running are ignored.
                if ((mSignUpThread == null)
                        || (mSignUpThread.getState() == Thread.State.TERMINATED)) {
                    String mail = mEmail.getText().toString();

                    if (!isEmailValid(mail)) {
                        DialogBuilder.showDialog(R.string.incorrect_email, R.string.ok, null, null, true);
                    } else if (!Network.isConnectedToNetwork()) {
                        Network.displayNetworkErrorDialog();
                    } else {
                        String name = mName.getText().toString().trim();
                        int genderCode = getGenderCode();
                        String birthdate = getBirthdate();
                        // If no photo was chosen, mUserPhoto is still null when it is passed here.
                        byte[] photoData = MelonBitmapFactory.bitmapToByteArray(mUserPhoto);

                        ProfileData data = new ProfileData(mail, name, genderCode, birthdate, photoData);
                        ActivityMain activity = (ActivityMain) getActivity();

                        // A fragment detached from its activity has no one to receive the result,
                        // so no thread is started then.
                        if (activity != null) {
                            mSignUpThread = new SignUpThread(data, activity);
                            mSignUpThread.start();
                        }
                    }
                }
            }

            private boolean isEmailValid(String email) {
                int indexOfAt = email.indexOf('@');
                // Accepts any text whose first '@' is neither the first nor the last character.
                // For example, "a@b" passes (index 1 > 0 and 1 < 2), while "@b" and "a@" fail.
                return (indexOfAt > 0) && (indexOfAt < email.length() - 1);
            }
        });
    }

    private void setUpAddPhoto() {
        mAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageChooser == null) {
                    mImageChooser = new ImageChooser();
                    mImageChooser.openImageChooser(FragmentSignUp.this);
                }
            }
        });
    }

    /**
     * Declared static, so it holds only the profile data and the activity, not the fragment.
     */
    private static class SignUpThread extends Thread {
        private final ProfileData mData;
        private final ActivityMain mActivity;

        SignUpThread(ProfileData data, ActivityMain activity) {
            super();
            mData = data;
            mActivity = activity;
        }

        @Override
        public void run() {
            try {
                Register register = new Register(mData);
                // Runs the network call off the UI thread. Each outcome below is handed to
                // Const.MAIN_HANDLER because dialogs must be shown from that handler's thread.
                InteractionResponse response = (InteractionResponse) register.send();

                if (response != null) {
                    if (response.isSuccessful()) {
                        SuccessDismissListener dismissListener = new SuccessDismissListener(mActivity);
                        Const.MAIN_HANDLER.post(new DialogDisplayer(R.string.sign_up_success, dismissListener));
                    } else {
                        final String responseText = response.getResponse();

                        // Maps known server error texts to messages. An invalid or
                        // already-registered email gets its own dialog, and every other text,
                        // including the registration-failed code, shows the internal error
                        // message.
                        if (responseText.equals(Const.REGISTER_ERROR_INVALID_EMAIL)) {
                            Const.MAIN_HANDLER.post(new DialogDisplayer(R.string.incorrect_email));
                        } else if (responseText.equals(Const.REGISTER_ERROR_EMAIL_REGISTERED)) {
                            Const.MAIN_HANDLER.post(new DialogDisplayer(R.string.email_already_registered));
                        } else if (responseText.equals(Const.REGISTER_ERROR_REGISTRATION_FAILED)) {
                            Const.MAIN_HANDLER.post(new DialogDisplayer(R.string.iternal_error));
                        } else {
                            Const.MAIN_HANDLER.post(new DialogDisplayer(R.string.iternal_error));
                        }
                    }
                } else {
                    Const.MAIN_HANDLER.post(new DialogDisplayer(R.string.iternal_error));
                }
            } catch (Throwable e) {
                Const.MAIN_HANDLER.post(new DialogDisplayer(R.string.iternal_error));
            }
        }

        /**
         * Shows one message dialog with an OK button when it runs. The dismiss listener is null
         * for error messages, so dismissing those has no further effect.
         */
        private static class DialogDisplayer implements Runnable {
            private final SuccessDismissListener mDismissListener;
            private final int mResourceId;

            DialogDisplayer(int resourceId) {
                this(resourceId, null);
            }

            DialogDisplayer(int resourceId, SuccessDismissListener dismissListener) {
                mDismissListener = dismissListener;
                mResourceId = resourceId;
            }

            @Override
            public void run() {
                DialogBuilder.showDialog(mResourceId, R.string.ok, null, mDismissListener, true);
            }
        }

        /**
         * Attached only to the success dialog, so the activity moves on only after the user
         * dismisses that message.
         */
        private static class SuccessDismissListener implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mActivity.onSignUpSuccess();
            }

            private final ActivityMain mActivity;

            SuccessDismissListener(ActivityMain activity) {
                mActivity = activity;
            }
        }
    }

    private void setUpGender() {
        // The spinner offers exactly two entries, and ArrayAdapter shows each one through its
        // toString.
        List<Gender> genders = Arrays.asList(Gender.MALE, Gender.FEMALE);

        ArrayAdapter<Gender> gendersAdapter = new ArrayAdapter<Gender>(Globals.context, android.R.layout.simple_spinner_item, genders);
        gendersAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        mGenderSpinner.setAdapter(gendersAdapter);
    }

    private void setUpBirthdate() {
        // Reads the picker's current date, which is today's date unless something has changed it,
        // and re-initialises the picker with that same date plus a DateChangeListener built from
        // it.
        int currentYear = mBirthdate.getYear();
        int currentMonth = mBirthdate.getMonth();
        int currentDay = mBirthdate.getDayOfMonth();

        DatePicker.OnDateChangedListener dateListener = new DateChangeListener(currentYear, currentMonth, currentDay);

        mBirthdate.init(currentYear, currentMonth, currentDay, dateListener);
    }

    private int getGenderCode() {
        Gender gender = (Gender) mGenderSpinner.getSelectedItem();

        // Casts the selected spinner item back to Gender. This works because setUpGender fills the
        // adapter with Gender values only.
        return gender.getGenderCode();
    }

    private String getBirthdate() {
        int year = mBirthdate.getYear();
        // DatePicker months are zero-based (January is 0). The value is passed unchanged to
        // StringUtils.getTimestampAtUTC.
        int month = mBirthdate.getMonth();
        int day = mBirthdate.getDayOfMonth();

        return StringUtils.getTimestampAtUTC(year, month, day);
    }
}
