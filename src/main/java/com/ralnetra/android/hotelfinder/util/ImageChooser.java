/*
 * Lets a fragment ask the user for a photo from the gallery or the camera through one chooser,
 * then turns the returned Intent into a Bitmap. openImageChooser starts the request under a fixed
 * request code. The host's result handler checks canHandle before passing the result to getPhoto,
 * which tries the inline thumbnail extra first and falls back to reading the content URI.
 */
package com.ralnetra.android.hotelfinder.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.ralnetra.android.hotelfinder.logger.MelonLog;

import java.io.InputStream;

public class ImageChooser
{
	private static final int 	REQUEST_PHOTO	= 8638;
	private static final String	TAG				= "IMAGE_CHOOSER";

	public void openImageChooser(Fragment fragment)
	{
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent cameraIntent = new Intent();
		cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		Intent chooserIntent = Intent.createChooser(galleryIntent, "");
		// The camera intent goes in as an extra initial option, so the chooser lists it next to
		// the gallery apps.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });

		fragment.startActivityForResult(chooserIntent, REQUEST_PHOTO);
	}

	public boolean canHandle(int requestCode)
	{
		return REQUEST_PHOTO == requestCode;
	}

	/**
	 * Loads user photo from the given {@link Intent}
	 * 
	 * @param resultCode
	 * @param data
	 * @param activity
	 * @return A user photo from the given data or <code>null</code>
	 */
	public Bitmap getPhoto(int resultCode, Intent data, Activity activity)
	{
		Bitmap photo = null;
		boolean ok = Activity.RESULT_OK == resultCode;
		if (ok)
		{
			// Camera apps may return a small Bitmap in the "data" extra; when it is absent, the
			// image is read from the returned URI instead.
			photo = loadPhotoFromExtras(data);
			if (photo == null)
			{
				photo = loadPhotoFromDataUri(data, activity);
			}
		}

		return photo;
	}

	private Bitmap loadPhotoFromExtras(Intent data)
	{
		Bitmap photo = null;
		// Any failure here, including a null data Intent, is logged and yields null, which lets
		// getPhoto try the URI path.
		try
		{
			Bundle bundle = data.getExtras();
			if (bundle != null)
			{
				Object object = bundle.get("data");
				if (object instanceof Bitmap)
				{
					photo = (Bitmap) object;
				}
			}
		}
		catch (Throwable e)
		{
			MelonLog.e(TAG, e.getMessage(), e);
		}

		return photo;
	}

	private Bitmap loadPhotoFromDataUri(Intent data, Activity activity)
	{
		Bitmap photo = null;
		try
		{
			Uri fullPhotoUri = data.getData();
			if (fullPhotoUri != null && activity != null)
			{
				InputStream is = activity.getContentResolver().openInputStream(fullPhotoUri);
				try
				{
					photo = BitmapFactory.decodeStream(is);
				}
				finally
				{
					is.close();
				}
			}
		}
		catch (Throwable e)
		{
			MelonLog.e(TAG, e.getMessage(), e);
		}

		return photo;
	}
}
