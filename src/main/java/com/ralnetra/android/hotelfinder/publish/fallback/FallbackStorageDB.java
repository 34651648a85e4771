package com.ralnetra.android.hotelfinder.publish.fallback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnetra.android.hotelfinder.logger.MelonLog;

/**
 * SQLite store of pending reviews and photo names, keyed by target id and target type.
 */
class FallbackStorageDB
{
	private static final String TAG = "FALLBACK_STORAGE_DB";

	//Tables
	private static final String TABLE_REVIEWS = "reviews";
	private static final String TABLE_PHOTOS = "photos";

	//TABLE_REVIEWS columns
	public static final String REVIEWS_COLUMN_TARGET_ID = "target_id";
	public static final String REVIEWS_COLUMN_TARGET_TYPE = "target_type";
	public static final String REVIEWS_COLUMN_RATING = "user_rating";
	public static final String REVIEWS_COLUMN_REVIEW = "user_review";

	//TABLE_PHOTOS columns
	public static final String PHOTOS_COLUMN_TARGET_ID = "target_id";
	public static final String PHOTOS_COLUMN_TARGET_TYPE = "target_type";
	public static final String PHOTOS_COLUMN_PHOTO_NAME = "photo_name";

	private ReviewSQLiteDbHelper mHelper;

	public FallbackStorageDB(Context context)
	{
		mHelper = new ReviewSQLiteDbHelper(context);
	}

	void storeReview(int targetId, int targetType, double rating, String review)
	{
			SQLiteDatabase db = mHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(REVIEWS_COLUMN_TARGET_ID, targetId);
			values.put(REVIEWS_COLUMN_TARGET_TYPE, targetType);
			values.put(REVIEWS_COLUMN_RATING, rating);
			values.put(REVIEWS_COLUMN_REVIEW, review);

			// replace() inserts or overwrites on the (target_id, target_type) key, so each target
			// keeps only its latest review.
			db.replace(TABLE_REVIEWS, null, values);
			MelonLog.i(TAG, "Store review: " + targetId + "," + targetType + "," + rating + "," + review);
	}

	void storePhoto(int targetId, int targetType, String photoName)
	{
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(PHOTOS_COLUMN_TARGET_ID, targetId);
		values.put(PHOTOS_COLUMN_TARGET_TYPE, targetType);
		values.put(PHOTOS_COLUMN_PHOTO_NAME, photoName);

		// The key covers all three columns. Storing the same name twice for a target keeps one
		// row, while different names add rows.
		db.replace(TABLE_PHOTOS, null, values);
		MelonLog.i(TAG, "Store photo: " + targetId + "," + targetType + "," + photoName);
	}

	/**
	 * Returns every pending review in no set order. The caller must close the cursor.
	 */
	Cursor getStoredReviews()
	{
		SQLiteDatabase db = mHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection =
				{
						REVIEWS_COLUMN_TARGET_ID,
						REVIEWS_COLUMN_TARGET_TYPE,
						REVIEWS_COLUMN_RATING,
						REVIEWS_COLUMN_REVIEW
				};

		//Filter
		String selection = null;

		// Which row to select
		String[] selectionArgs = null;

		// How to sort the data
		// Can be null for using system's one
		String sortOrder = null;

		Cursor cursor = db.query(
				TABLE_REVIEWS,               // The table to query
				projection,                  // The columns to return
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				sortOrder               // The sort order
		);

		return cursor;
	}

	/**
	 * Returns at most one row, since target_id and target_type form the primary key.
	 */
	Cursor getStoredReviews(int targetId, int targetType)
	{
		SQLiteDatabase db = mHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection =
				{
						REVIEWS_COLUMN_RATING,
						REVIEWS_COLUMN_REVIEW,
				};

		//Filter
		String selection = " target_id = ? AND target_type = ? ";

		//Filter by target_id and target_type
		String[] selectionArgs = {String.valueOf(targetId), String.valueOf(targetType)};

		// How to sort the data
		// Can be null for using system's one
		String sortOrder = null;

		Cursor cursor = db.query(
				TABLE_REVIEWS,  		// The table to query
				projection,             // The columns to return
				selection,              // The columns for the WHERE clause
				selectionArgs,          // The values for the WHERE clause
				null,                   // don't group the rows
				null,                   // don't filter by row groups
				sortOrder               // The sort order
		);

		return cursor;
	}

	Cursor getStoredPhotos()
	{
		SQLiteDatabase db = mHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection =
				{
						PHOTOS_COLUMN_TARGET_ID,
						PHOTOS_COLUMN_TARGET_TYPE,
						PHOTOS_COLUMN_PHOTO_NAME
				};

		//Filter
		String selection = null;

		// Which row to select
		String[] selectionArgs = null;

		// How to sort the data
		// Can be null for using system's one
		String sortOrder = null;

		Cursor cursor = db.query(
				TABLE_PHOTOS,               // The table to query
				projection,                 // The columns to return
				selection,              	// The columns for the WHERE clause
				selectionArgs,          	// The values for the WHERE clause
				null,                   	// don't group the rows
				null,                   	// don't filter by row groups
				sortOrder               	// The sort order
		);

		return cursor;
	}

	/**
	 * The limit "3" caps the result at three photo names per target, in no set order.
	 */
	Cursor getStoredPhotos(int targetId, int targetType)
	{
		SQLiteDatabase db = mHelper.getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {PHOTOS_COLUMN_PHOTO_NAME};

		//Filter
		String selection = " target_id = ? AND target_type = ? ";

		String[] selectionArgs = {String.valueOf(targetId), String.valueOf(targetType)};

		// How to sort the data
		// Can be null for using system's one
		String sortOrder = null;

		// SQLite takes the limit as a string.
		final String limit = "3";

		Cursor cursor = db.query(
				TABLE_PHOTOS,               // The table to query
				projection,                 // The columns to return
				selection,              	// The columns for the WHERE clause
				selectionArgs,          	// The values for the WHERE clause
				null,                   	// don't group the rows
				null,                   	// don't filter by row groups
				sortOrder,              	// The sort order
				limit                   	// Result row limit
		);

		return cursor;
	}

	/**
	 * Removes this target's review whatever its content. Deleting a row that isn't there changes
	 * nothing.
	 */
	void deleteReview(int targetId, int targetType)
	{
		SQLiteDatabase db = mHelper.getWritableDatabase();

		//Filter by target_id and target_type
		String selection = " target_id = ? AND target_type = ? ";
		String[] selectionArgs = {String.valueOf(targetId), String.valueOf(targetType)};

		db.delete(TABLE_REVIEWS, selection, selectionArgs);

		MelonLog.i(TAG, "Review delete: " + targetId + "," + targetType);
	}

	/**
	 * Removes only the named photo, so other photos of the same target stay queued.
	 */
	void deletePhoto(int targetId, int targetType, String photoName)
	{
		SQLiteDatabase db = mHelper.getWritableDatabase();

		//Filter by target_id, target_type and photo name
		String selection = " target_id = ? AND target_type = ? AND " + PHOTOS_COLUMN_PHOTO_NAME + " = ? ";
		String[] selectionArgs = {String.valueOf(targetId), String.valueOf(targetType), photoName};

		db.delete(TABLE_PHOTOS, selection, selectionArgs);

		MelonLog.i(TAG, "Photo delete: " + targetId + "," + targetType + "," + photoName);
	}

	/**
	 * The publisher discards this instance after closing and builds a new one on the next init().
	 */
	void close()
	{
		mHelper.close();
	}

	private class ReviewSQLiteDbHelper extends SQLiteOpenHelper
	{
		private static final String DB_NAME = "Fallback.db";
		/**
		 * onUpgrade does nothing, so raising the version leaves the tables as they are. A schema
		 * change needs code there.
		 */
		private static final int DB_VERSION = 1;

		/**
		 * The composite key allows one review per target, which replace() in storeReview relies
		 * on.
		 */
		private static final String CREATE_REVIEWS =
				"CREATE TABLE " + TABLE_REVIEWS + " ("
						+ REVIEWS_COLUMN_TARGET_ID + " INTEGER,"
						+ REVIEWS_COLUMN_TARGET_TYPE + " INTEGER,"
						+ REVIEWS_COLUMN_RATING + " REAL,"
						+ REVIEWS_COLUMN_REVIEW + " TEXT,"
						+ "PRIMARY KEY(" + REVIEWS_COLUMN_TARGET_ID + "," + REVIEWS_COLUMN_TARGET_TYPE + ")"
						+ ")";

		/**
		 * Photo rows are unique per target and name, matching deletePhoto's three-column filter.
		 */
		private static final String CREATE_PHOTOS =
				"CREATE TABLE " + TABLE_PHOTOS + " ("
						+ PHOTOS_COLUMN_TARGET_ID + " INTEGER,"
						+ PHOTOS_COLUMN_TARGET_TYPE + " INTEGER,"
						+ PHOTOS_COLUMN_PHOTO_NAME + " TEXT,"
						+ "PRIMARY KEY(" + PHOTOS_COLUMN_TARGET_ID + "," + PHOTOS_COLUMN_TARGET_TYPE + "," + PHOTOS_COLUMN_PHOTO_NAME + ")"
						+ ")";

		ReviewSQLiteDbHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(CREATE_REVIEWS);
			db.execSQL(CREATE_PHOTOS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			//No upgrades for now
		}
	}
}
