/*
 * Saves each queued photo as a JPEG file named by its photo name in a subfolder of the app's cache
 * directory, reads it back as a bitmap and deletes it. A missing folder or file never throws:
 * adding logs the failure, reading returns null, removing does nothing.
 */
package com.ralnetra.android.hotelfinder.publish.fallback;

import android.graphics.Bitmap;

import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

class FallbackStorageCache
{
	private static final String TAG = "FALLBACK_PHOTO_STORAGE";
	private static final String CACHE_SUB_DIR = "fallback_photos";

	/**
	 * Any failure, including a file that cannot be opened, is logged and not reported to the
	 * caller.
	 */
	void addPhoto(String photoName, Bitmap photo)
	{
		File saveDir = getSaveDir();

		if(saveDir != null)
		{
			try
			{
				if(saveDir.exists() || saveDir.mkdirs())
				{
					File file = new File(saveDir, photoName);
					FileOutputStream stream = new FileOutputStream(file);
					boolean stored = false;
					try
					{
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stored = true;
					}
					finally
					{
						stream.close();
						// No partial file is kept to be sent as the photo; its row is later dropped.
						if(!stored)
							file.delete();
					}

					MelonLog.i(TAG, "Photo added: " + photoName);
				}
			}
			catch(Throwable t)
			{
				MelonLog.i(TAG, StringUtils.getStackTrace(t));
			}
		}
	}

	/**
	 * Null when the folder or file is absent, which the publisher treats as a photo that is gone.
	 */
	Bitmap getPhoto(String photoName)
	{
		Bitmap result = null;

		File saveDir = getSaveDir();

		if(saveDir != null && saveDir.exists())
		{
			File photoFile = new File(saveDir, photoName);
			if(photoFile.exists())
			{
				result = MelonBitmapFactory.decodeFile(photoFile);
			}
		}

		return result;
	}

	void removePhoto(String photoName)
	{
		File saveDir = getSaveDir();

		if(saveDir != null && saveDir.exists())
		{
			File photoFile = new File(saveDir, photoName);
			photoFile.delete();
			MelonLog.i(TAG, "Remove photo: " + photoName);
		}
	}

	/**
	 * Null only when the context reports no cache directory; the folder itself is created by
	 * addPhoto.
	 */
	private static File getSaveDir()
	{
		File result = null;
		File systemCacheDir = Globals.context.getCacheDir();
		if(systemCacheDir != null)
			result = new File(systemCacheDir, CACHE_SUB_DIR);

		return result;
	}
}
