/*
 * Holds reviews and photos that still have to be published, and publishes them from one background
 * thread. Adds write a row to FallbackStorageDB (photos also go to a file through
 * FallbackStorageCache) and wake the thread; getReviews and getPhotos read the same stored data
 * back. Each round the thread sends all stored reviews, and looks at photos only when no review
 * rows are left, deleting rows after a successful response. Each add, remove and get method calls
 * init() first, because the database and thread exist only after it.
 */
package com.ralnetra.android.hotelfinder.publish.fallback;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;
import com.ralnetra.android.hotelfinder.map.community.UserCommunityReviewData;
import com.ralnetra.android.hotelfinder.publish.InteractionResponse;
import com.ralnetra.android.hotelfinder.publish.PublishReview;
import com.ralnetra.android.hotelfinder.publish.UploadImage;
import com.ralnetra.android.hotelfinder.publish.UsersRecord;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;

import java.util.LinkedList;
import java.util.List;

public class FallbackPublisher
{
	private static final String TAG = "FALLBACK_PUBLISHER";

	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	private static final FallbackPublisher INSTANCE = new FallbackPublisher();
	private final FallbackStorageCache mCache = new FallbackStorageCache();

	private FallbackStorageDB mDb;
	private PublishThread mThread;

	public static FallbackPublisher getInstance()
	{
		return INSTANCE;
	}

	private FallbackPublisher() {}

	/**
	 * Creates the database wrapper and starts the thread only when missing, so repeated calls do
	 * nothing more; after close() cleared both fields, the next call starts a fresh thread.
	 */
	public void init()
	{
		if(mDb == null)
			mDb = new FallbackStorageDB(Globals.context);

		if(mThread == null)
		{
			mThread = new PublishThread();
			mThread.start();
		}
	}

	/**
	 * The reviews table is keyed by target id and type, so a second review for the same target
	 * replaces the first. The row is written before the thread is woken so the thread finds it.
	 */
	public void addReview(int targetId, int targetType,double rating, String review)
	{
		init();
		mDb.storeReview(targetId, targetType, rating, review);

		notifyThread();
	}

	public void removeReview(int targetId, int targetType)
	{
		init();
		mDb.deleteReview(targetId, targetType);
	}

	/**
	 * The row is stored before the file. If writing the file fails, the row has no photo, and the
	 * thread deletes that row when it finds no file.
	 */
	public void addPhoto(int targetId, int targetType, String photoName, Bitmap photo)
	{
		init();

		mDb.storePhoto(targetId, targetType, photoName);
		mCache.addPhoto(photoName, photo);

		notifyThread();
	}

	/**
	 * Returns null when nothing is queued for the target; the primary key allows one row at most,
	 * so only the first row is read.
	 */
	public UserCommunityReviewData getReviews(int targetId, int targetType)
	{
		init();

		UserCommunityReviewData userReview = null;

		Cursor cursor = mDb.getStoredReviews(targetId, targetType);
		if(cursor.moveToFirst())
		{
			int ratingColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.REVIEWS_COLUMN_RATING);
			int reviewColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.REVIEWS_COLUMN_REVIEW);
			double rating = cursor.getDouble(ratingColumnIndex);
			String review = cursor.getString(reviewColumnIndex);

			userReview = new UserCommunityReviewData(rating, review);
		}
		cursor.close();

		return userReview;
	}

	/**
	 * The query is limited to three rows and rows without a readable file are skipped, so the list
	 * holds zero to three bitmaps and is never null.
	 */
	public List<Bitmap> getPhotos(int targetId, int targetType)
	{
		init();
		List<Bitmap> photos = new LinkedList<Bitmap>();
		Cursor cursor = mDb.getStoredPhotos(targetId, targetType);

		if(cursor.moveToFirst())
		{
			do
			{
				int columnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.PHOTOS_COLUMN_PHOTO_NAME);
				String photoName = cursor.getString(columnIndex);

				Bitmap photo = mCache.getPhoto(photoName);
				if(photo != null)
					photos.add(photo);
			}
			while(cursor.moveToNext());
		}
		cursor.close();

		return photos;
	}

	/**
	 * Interrupting ends the thread's wait with InterruptedException, which returns from run(). A
	 * thread interrupted during a send ends after that round.
	 */
	public void close()
	{
		if(mThread != null)
		{
			mThread.interrupt();
			mThread = null;
		}

		if(mDb != null)
		{
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * Only the untimed wait is cut short. During the 120 s pause after a send the state is
	 * TIMED_WAITING, so the thread runs on its timer. An add made while the thread is on its way
	 * to the untimed wait is kept in mPending, so the thread goes round again instead of waiting.
	 */
	private void notifyThread()
	{
		// Locks the same monitor that the thread's waits use, so setting the flag and checking the
		// state cannot interleave with the thread entering its wait.
		synchronized(mThread)
		{
			mThread.mPending = true;
			if(mThread.getState() == Thread.State.WAITING)
				mThread.notify();
		}
	}

	private class PublishThread extends Thread
	{
		// Set under the thread's monitor by notifyThread(), cleared by the untimed wait.
		private boolean mPending;

		@Override
		public void run()
		{
			// Runs until interrupted. Any other failure is logged and the next round starts at
			// once, unless close() interrupted a send, after which mDb may be null.
			while(!isInterrupted())
			{
				try
				{
					MelonLog.i(TAG, "FallbackPublisher iteration");
					processStoredPublishments();
				}
				catch(InterruptedException ie)
				{
					return;
				}
				catch(Throwable t)
				{
					MelonLog.e(TAG, t.getMessage(), t);
				}
			}
		}

		/**
		 * Example with two hotel reviews and one photo queued: round one sends the reviews and
		 * waits the interval, round two (reviews deleted) uploads the photo and waits again, round
		 * three finds nothing and waits for notifyThread(). Review rows whose send failed stay, so
		 * their round still counts as processed and they are tried again after each interval.
		 */
		private void processStoredPublishments() throws InterruptedException
		{
			boolean reviewsProcessed = processStoredReviews();

			if(reviewsProcessed)
			{
				MelonLog.i(TAG, "Processed reviews");
				//Wait before the next attempt
				synchronized(this) {wait(Const.FALLBACK_PUBLISH_INTERVAL);}
			}
			else
			{
				boolean photosProcessed = processStoredPhoto();
				if(photosProcessed)
				{
					MelonLog.i(TAG, "Processed photos");
					//Wait before the next attempt
					synchronized(this) {wait(Const.FALLBACK_PUBLISH_INTERVAL);}
				}
				else
				{
					MelonLog.i(TAG, "Nothing for process");
					//Nothing pending. Wait for new
					synchronized(this) {if(!mPending) wait(); mPending = false;}
				}
			}
		}

		/**
		 * A row of any type other than hotel or location is reported through RemoteLogger and left
		 * in the table; such rows alone do not count as work.
		 */
		private boolean processStoredReviews() throws IllegalArgumentException
		{
			Cursor cursor = mDb.getStoredReviews();

			List<UsersRecord> hotels = new LinkedList<UsersRecord>();
			List<UsersRecord> locations = new LinkedList<UsersRecord>();

			if(cursor.moveToFirst())
			{
				int targetIdColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.REVIEWS_COLUMN_TARGET_ID);
				int targetTypeColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.REVIEWS_COLUMN_TARGET_TYPE);
				int ratingColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.REVIEWS_COLUMN_RATING);
				int reviewColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.REVIEWS_COLUMN_REVIEW);

				do
				{
					int targetId = cursor.getInt(targetIdColumnIndex);
					int targetType = cursor.getInt(targetTypeColumnIndex);
					double rating = cursor.getDouble(ratingColumnIndex);
					String review = cursor.getString(reviewColumnIndex);
					UsersRecord record = new UsersRecord(targetId, rating, review);

					if(targetType == Const.PUBLISH_HOTEL_TYPE)
						hotels.add(record);
					else if(targetType == Const.PUBLISH_LOCATION_TYPE)
						locations.add(record);
					else
					{
						Throwable throwable = new Throwable();
						RemoteLogger.log(throwable, null, "UserRecord type is: " + targetType);
					}
				}
				while(cursor.moveToNext());
			}
			cursor.close();
			return processReviews(hotels, locations);
		}

		/**
		 * True when at least one batch was sent, whether or not it succeeded; an empty table gives
		 * false.
		 */
		private boolean processReviews(List<UsersRecord> hotels, List<UsersRecord> locations)
		{
			boolean result = false;

			if(!hotels.isEmpty())
			{
				processRecords(Const.PUBLISH_HOTEL_TYPE, hotels);
				result = true;
			}

			if(!locations.isEmpty())
			{
				processRecords(Const.PUBLISH_LOCATION_TYPE, locations);
				result = true;
			}

			return result;
		}

		/**
		 * All records of one type go out in one request. Rows are deleted only on a non-null
		 * successful response, so a failed or null response keeps every row for the next round.
		 */
		private void processRecords(int targetType, List<UsersRecord> records)
		{
			InteractionResponse response = new PublishReview(targetType, records).send();
			if(response != null && response.isSuccessful())
			{
				for(UsersRecord record : records)
				{
					mDb.deleteReview(record.getId(), targetType);
				}
			}
		}

		/**
		 * Returns true whenever the photos table had a row, even if no upload worked. At most one
		 * photo is uploaded per round: the first success closes the cursor and returns. A failed
		 * upload moves on to the next row; a row whose file is missing is deleted.
		 */
		private boolean processStoredPhoto()
		{
			boolean result = false;

			final Cursor cursor = mDb.getStoredPhotos();
			if(cursor.moveToFirst())
			{
				result = true;

				int targetIdColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.PHOTOS_COLUMN_TARGET_ID);
				int targetTypeColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.PHOTOS_COLUMN_TARGET_TYPE);
				int photoNameColumnIndex = cursor.getColumnIndexOrThrow(FallbackStorageDB.PHOTOS_COLUMN_PHOTO_NAME);

				do
				{
					int targetId = cursor.getInt(targetIdColumnIndex);
					int targetType = cursor.getInt(targetTypeColumnIndex);
					String photoName = cursor.getString(photoNameColumnIndex);

					Bitmap photo = mCache.getPhoto(photoName);
					if(photo != null)
					{
						byte[] photoBytes = MelonBitmapFactory.bitmapToByteArray(photo);
						UsersRecord record = new UsersRecord(targetId, photoName, photoBytes);

						InteractionResponse response = new UploadImage(targetType, record).send();

						MelonLog.i(TAG, "Response: " + response);
						if(response != null && response.isSuccessful())
						{
							// Both file and row go, so the photo is neither sent again nor
							// returned by getPhotos.
							mCache.removePhoto(photoName);
							mDb.deletePhoto(targetId, targetType, photoName);

							MelonLog.i(TAG, "Photo published: " + photoName);
							cursor.close();
							return result;
						}
					}
					else
					{
						//Photo is absent, but it has an entry in the DB
						mDb.deletePhoto(targetId, targetType, photoName);
					}
				}
				while(cursor.moveToNext());
			}
			cursor.close();

			return result;
		}
	}
}
