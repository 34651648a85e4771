/*
 * Lets the user rate an item from 1 to 10 by touching a strip of hearts, write a comment, and
 * upload photos for it. The item is identified by mId and mType, and newInstance passes in all the
 * other context through fields. Post starts a PostPublisher thread and hands the rating, comment
 * and location data to the activity; the publisher queues a failed review with FallbackPublisher
 * and removes any queued copy after a success. A chosen photo is scaled and uploaded by a
 * PhotoUploader thread with the same fallback, then added to the holder's community data and image
 * manager. An earlier review by the user fills in the form, either right away or when the holder's
 * data changes later.
 */
package com.ralnetra.android.hotelfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;
import com.ralnetra.android.hotelfinder.map.community.CommunityInfoDataHolder;
import com.ralnetra.android.hotelfinder.map.community.HotelCommunityInformationData;
import com.ralnetra.android.hotelfinder.map.community.UserCommunityReviewData;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.publish.PublishReview;
import com.ralnetra.android.hotelfinder.publish.UploadImage;
import com.ralnetra.android.hotelfinder.publish.UsersRecord;
import com.ralnetra.android.hotelfinder.publish.fallback.FallbackPublisher;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.Dims;
import com.ralnetra.android.hotelfinder.util.ImageChooser;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.ShareDataHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class FragmentRateAndReview extends BaseFragment {

    /**
     * Copies every argument straight into the new fragment's fields, where createView, the click
     * handlers and the worker threads read them.
     */
    static FragmentRateAndReview newInstance(View listItemLayout,
                                             int id,
                                             int type,
                                             CommunityInfoDataHolder holder,
                                             int distanceToCenter,
                                             double centerLatitude,
                                             double centerLongitude,
                                             ShareDataHolder shareData) {
        FragmentRateAndReview fragment = new FragmentRateAndReview();
        fragment.mListItemLayout = listItemLayout;
        fragment.mId = id;
        fragment.mType = type;
        fragment.mHolder = holder;
        fragment.mDistanceToCenter = distanceToCenter;
        fragment.mLatitude = centerLatitude;
        fragment.mLongitude = centerLongitude;
        fragment.mShareData = shareData;
        return fragment;
    }

    /**
     * Row view from the list that opened this screen; it is handed to the activity in
     * notifyViewPreDraw.
     */
    private View mListItemLayout;

    private int mId;
    private int mType;
    private int mDistanceToCenter;

    private double mLatitude;
    private double mLongitude;

    /**
     * Rating last set by setRating. 0 means no rating has been chosen, and Post then needs a
     * non-empty comment to go ahead.
     */
    private int mSelectedRating = 0;

    private ShareDataHolder mShareData;

    private ImageView mRateFull;
    private EditText mComment;
    private TextView mPost;
    private TextView mUploadPhoto;
    private ImageView mLastPhoto;

    private CommunityInfoDataHolder mHolder;

    /**
     * Pending chooser request. The upload click opens a chooser only while this is null, and
     * onActivityResult clears it whether or not a photo came back.
     */
    private ImageChooser mImageChooser = null;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rate_and_review, container, false);
        loadViews(rootView);
        // Sets the button labels from resources, so it must run after loadViews has found mPost
        // and mUploadPhoto.
        resetTextualData();
        setRateHeartsTouchListener(rootView);
        setPostClickListener(rootView);
        setUploadPhotoClickListener(rootView);
        // Runs last, so the earlier rating and comment go into views whose listeners and layout
        // are already set up.
        setPreviousReviewData();
        return rootView;
    }

    @Override
    protected void notifyViewPreDraw(ActivityMain activity) {
        activity.preDrawRateAndReview(mListItemLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        if (    (mImageChooser != null)
                && mImageChooser.canHandle(requestCode)) {
            Activity activity = getActivity();
            Bitmap photo = mImageChooser.getPhoto(resultCode, data, activity);
            mImageChooser = null;
            if (photo != null) {
                // The uploader is built from the upload-width result. Only after that is the local
                // variable reassigned to a screen-width version, which is used just for the
                // preview.
                photo = MelonBitmapFactory.scaleToWidth(photo, Const.UPLOAD_PHOTO_MAX_WIDTH);
                PhotoUploader photoUploader = new PhotoUploader(photo);
                photoUploader.start();
                photo = MelonBitmapFactory.scaleToWidth(photo, Device.getScreenWidthPixels());
                mLastPhoto.setImageBitmap(photo);
            }
        }
    }

    /**
     * Sends one review on a worker thread. A failed send is queued with FallbackPublisher, and a
     * successful one removes any queued review with the same id and type.
     */
    private class PostPublisher extends Thread {

        private final double mRating;
        private final String mComment;

        PostPublisher(double rating, String comment) {
            mRating = rating;
            mComment = comment;
        }

        @Override
        public void run() {
            try {
                // The publish request takes a list; here it holds only this one review.
                List<UsersRecord> reviewList = Arrays.asList(new UsersRecord(mId, mRating, mComment));
                PublishReview request = new PublishReview(mType, reviewList);
                InteractionResponse response = (InteractionResponse) request.send();
                if ((response == null) || (!response.isSuccessful())) {
                    FallbackPublisher.getInstance().addReview(mId, mType, mRating, mComment);
                } else {
                    FallbackPublisher.getInstance().removeReview(mId, mType);
                }
            } catch (Throwable t) {
                RemoteLogger.log(t,null,"Exception during review publish");
            }
        }

    }

    /**
     * Uploads one photo on a worker thread, queues it with FallbackPublisher if the upload fails,
     * and then records the result in the holder's community data.
     */
    private class PhotoUploader extends Thread {

        private Bitmap mPhotoData;
        private String mFileName;

        PhotoUploader(Bitmap photoData) {
            mPhotoData = photoData;
            // The name is the current millis, an underscore, a random int seeded from this thread
            // object's hash code, and ".jpeg". The same name goes into the upload record and, on
            // failure, into the fallback queue.
            mFileName = System.currentTimeMillis() + "_" + new Random(hashCode()).nextInt() + ".jpeg";
        }

        @Override
        public void run() {
            try {
                InteractionResponse response = uploadPhoto();
                String url = processResponse(response);
                addInCommunityInfo(url);
            } catch (Throwable t) {
                RemoteLogger.log(t,null,"Exception during photo upload");
            }
        }

        private InteractionResponse uploadPhoto() {
            byte[] photoData = MelonBitmapFactory.bitmapToByteArray(mPhotoData);
            UsersRecord record = new UsersRecord(mId, mFileName, photoData);
            UploadImage request = new UploadImage(mType, record);
            InteractionResponse response = (InteractionResponse) request.send();
            return response;
        }

        /**
         * Returns the response text as the URL after a successful upload. After a null or failed
         * response the photo is queued with FallbackPublisher and null is returned.
         */
        private String processResponse(InteractionResponse response) {
            String url = null;
            if ((response == null) || (!response.isSuccessful())) {
                FallbackPublisher.getInstance().addPhoto(mId, mType, mFileName, mPhotoData);
            } else {
                url = response.getResponse();
            }
            return url;
        }

        /**
         * Runs on the worker thread. Nothing happens until the holder has community data. If an
         * image manager already exists, the photo is added to it; if not, a new one is built from
         * this photo. In both cases the manager is stored back on the holder.
         */
        private void addInCommunityInfo(String url) {
            HotelCommunityInformationData communityInfo = mHolder.getData();
            if (communityInfo != null) {
                communityInfo.addImage(url);
                MelonImageManager manager = mHolder.getImageManager();
                if (manager != null) {
                    manager.addImage(mPhotoData,url);
                } else {
                    manager = new MelonImageManager(url,mPhotoData);
                }
                mHolder.setImageManager(manager);
            }
        }

    }

    @Override
    protected void resetTextualData() {
        mPost.setText(R.string.post);
        mUploadPhoto.setText(R.string.upload_photo);
    }

    private void loadViews(View rootView) {
        mRateFull = (ImageView)rootView.findViewById(R.id.hearts_full);
        mComment = (EditText)rootView.findViewById(R.id.comment);
        mPost = (TextView)rootView.findViewById(R.id.post);
        mUploadPhoto = (TextView)rootView.findViewById(R.id.upload_photo);
        mLastPhoto = (ImageView)rootView.findViewById(R.id.last_photo);
    }

    private void setRateHeartsTouchListener(View rootView) {
        // The touch listener covers the whole hearts container, so that container's width sets the
        // ten rating bands.
        View hearts = rootView.findViewById(R.id.hearts);
        MotionTouchListener listener = new MotionTouchListener();
        hearts.setOnTouchListener(listener);
    }

    private void setPreviousReviewData() {
        // If the holder already has data, the earlier review is applied at once. Otherwise a
        // listener applies it when the data arrives.
        HotelCommunityInformationData data = mHolder.getData();
        if (data != null) {
            UserCommunityReviewData userReview = data.getUserReview();
            setPreviousReviewData(userReview);
        } else {
            CommunityInfoDataHolder.IChangeListener listener = new CommunityInfoDataHolder.IChangeListener() {
                @Override
                public boolean reload(CommunityInfoDataHolder holder) {
                    return false;
                }
                @Override
                public void imagesChange() {
                    // No action
                }
                @Override
                public void dataChange() {
                    // The holder's data is read again on each change notice, and nothing is filled
                    // in while it is still null.
                    HotelCommunityInformationData data = mHolder.getData();
                    if (data != null) {
                        UserCommunityReviewData userReview = data.getUserReview();
                        setPreviousReviewData(userReview);
                    }
                }
            };
            mHolder.registerListener(listener);
        }
    }

    private void setPreviousReviewData(UserCommunityReviewData userReview) {
        if (userReview != null) {
            // The stored rating is truncated to an int, so 7.8 shows as 7.
            setRating((int) userReview.getRating());
            mComment.setText(userReview.getReviewText());
        }
    }

    private void setPostClickListener(View rootView) {
        mPost.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // Trimmed so that a comment made only of spaces counts as
                                         // empty.
                                         String comment = String.valueOf(mComment.getText()).trim();
                                         int rating = mSelectedRating;
                                         // Post goes ahead when a rating from 1 to 10 is set or
                                         // the comment is non-empty. For example, rating 0 with
                                         // "nice" posts, and rating 0 with only spaces does
                                         // nothing.
                                         if (   ((rating > 0) && (rating <= 10))
                                                 || (!comment.isEmpty())) {
                                             // The review is sent in the background even if the
                                             // activity is gone; only hiding the keyboard and
                                             // moving on need the activity.
                                             PostPublisher postPublisher = new PostPublisher(rating, comment);
                                             postPublisher.start();
                                             ActivityMain activity = (ActivityMain) getActivity();
                                             if (activity != null) {
                                                 InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                 // Hides the keyboard using the Post view's window
                                                 // token before control passes to the activity.
                                                 imm.hideSoftInputFromWindow(mPost.getWindowToken(), 0);
                                                 activity.onRateAndReviewPostClick(mId,mType,mHolder,mDistanceToCenter,rating,comment,mLatitude,mLongitude,mShareData);
                                             }
                                         }
                                     }
                                 }
        );
    }

    private void setUploadPhotoClickListener(View rootView) {
        mUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageChooser == null) {
                    mImageChooser = new ImageChooser();
                    mImageChooser.openImageChooser(FragmentRateAndReview.this);
                }
            }
        });
    }

    /**
     * Dims computes the filled-hearts width from the empty heart drawable's intrinsic width and
     * the rating, so the visible filled part follows the rating. The rating is then saved for Post
     * to read.
     */
    private void setRating(int rating) {
        Resources res = Globals.context.getResources();
        int w = res.getDrawable(R.drawable.rate_empty).getIntrinsicWidth();
        int layoutW = Dims.getRateImageWidthToRating(w, rating);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutW, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRateFull.setLayoutParams(params);
        mSelectedRating = rating;
    }

    private class MotionTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            // x is measured from the left edge of the hearts view, not from the screen, so the
            // bands line up with the view wherever it sits.
            float x = event.getX();
            int width = v.getWidth();
            // The view is split into ten equal bands, and the band under the touch, counted from
            // 1, is the rating. With width 300 the band is 30 px: x=0 gives 1, x=45 gives 2.5 and
            // so 2, and x=299 gives 10.96 and so 10. A finger dragged on past either edge keeps
            // 1 or 10.
            double unitRating = width / 10.0;
            double rating = (x / unitRating) + 1.0f;
            setRating((int)Math.max(1, Math.min(10, rating)));
            return false;
        }
    }

}
